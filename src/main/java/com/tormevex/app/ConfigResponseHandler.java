/*
 * Dispatches a config-fetch result Message to AppConfig with the stored callback: what 0 goes to
 * deliverConfig, what 1 goes to fetchConfigFailed, and any other code is ignored. These are the
 * codes TalkTask sets, where 0 carries the response text in obj.
 */
package com.tormevex.app;

import android.os.Message;

import com.tormevex.log.Logger;
import com.tormevex.net.MessageListener;

final class ConfigResponseHandler implements MessageListener {

	final ConfigCallback callback;

	ConfigResponseHandler(ConfigCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			case 0:
				Logger.debug("com.tormevex.ConfigManager", "fetch config response ok");
				AppConfig.deliverConfig(msg, callback);
				break;
			case 1:
				Logger.error("com.tormevex.ConfigManager", "fetch config response failed");
				AppConfig.fetchConfigFailed(msg, callback);
				break;
			default:
				break;
		}
	}

}
