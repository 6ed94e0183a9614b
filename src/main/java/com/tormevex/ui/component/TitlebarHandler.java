/*
 * Runs on the Looper of the thread that created it and turns FADE_OUT messages into
 * TitleBarView.hide. SHOW_PROGRESS and any other message code lead to no action.
 */
package com.tormevex.ui.component;

import android.os.Handler;
import android.os.Message;

class TitlebarHandler extends Handler {
	final TitleBarView titlebar;
	static final int FADE_OUT = 1;
	static final int SHOW_PROGRESS = 2;

	TitlebarHandler(TitleBarView titlebar) {
		this.titlebar = titlebar;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case FADE_OUT:
			titlebar.hide();
			break;
		case SHOW_PROGRESS:
			if (titlebar.isPopupShowing()) {
				
			}
			break;
		default:
			break;
		}
	}
}
