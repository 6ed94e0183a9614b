/*
 * Callback receiving an Android Message; TalkTask posts its result to it on the main thread.
 */
package com.tormevex.net;

import android.os.Message;

public interface MessageListener {
	
	public void onMessage(Message msg);

}
