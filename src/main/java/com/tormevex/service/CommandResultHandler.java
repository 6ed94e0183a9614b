package com.tormevex.service;

import android.os.Message;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;
import com.tormevex.net.MessageListener;

/**
 * handle play number update related result
 */
class CommandResultHandler implements MessageListener {
	final SHQService service;

	CommandResultHandler(final SHQService service) {
		this.service = service;
	}

	@Override
	public void onMessage(final Message message) {
		switch (message.what) {
			// Failure sets analyticsUploadPending, which later triggers a resend when Wi-Fi connects. Success
			// clears it and the pending count.
			case 1: {
				Logger.error("com.tormevex.android.HomeService", "send video play number failed");
				service.analyticsUploadPending = true;
				break;
			}

			case 0: {
				Logger.debug("com.tormevex.android.HomeService", "send video play number ok");
				service.analyticsUploadPending = false;
				AppConfig.clearPendingPlayNumber();
				service.scheduleNextAnalyticsUpload();
				break;
			}
		}
	}
}
