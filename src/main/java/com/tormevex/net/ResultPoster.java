/*
 * Runnable that hands a finished TalkTask's Message to that task's listener when the main-thread
 * Handler runs it.
 */
package com.tormevex.net;

import android.os.Message;

class ResultPoster implements Runnable {
	
	final TalkTask task;
	final Message message;
	
	ResultPoster(TalkTask task, Message msg) {
		this.task = task;
		this.message = msg;
	}

	@Override
	public void run() {
		task.listener.onMessage(message);
	}
	
}
