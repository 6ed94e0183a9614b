/*
 * Runs one HTTP request on an AsyncTask worker and delivers the outcome as a Message to a
 * MessageListener on the main thread. type 0 sends a GET to params[0], and type 1 POSTs params[1]
 * to params[0]. On success the Message has what 0 and the response text in obj; on a null response
 * or an exception it has what 1.
 */
package com.tormevex.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormevex.log.Logger;

public class TalkTask extends AsyncTask<String, Void, Message> {
	
	private int type = 0;
	private String url;
	
	final MessageListener listener;
	
	public TalkTask(int type, MessageListener listener) {
		this.type = type;
		this.listener = listener;
	}
	
	/**
	 * Bound to the main looper, so delivery happens on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onPreExecute() {
		
	}
	
	protected Message requestInBackground(String... params) {
		this.url = params[0];
		Logger.debug("TalkTask", "doInBackground(): " + url);
		Message msg = Message.obtain();
		try {
			String resp = null;
			// 0: GET, 1: POST with params[1] as body
			switch (type) {
				case 0:
					resp = HttpClientHelper.loadText(url, "utf-8");
					break;
				case 1:
					// Type 1 with only one param throws ArrayIndexOutOfBoundsException, which the
					// catch turns into what 1.
					resp = HttpClientHelper.postSubmit(url, params[1]);
					break;
			}
			// Any other type leaves resp null and so reports what 1.
			if (resp != null) {
				Logger.debug("TalkTask", "response ok: " + url);
				msg.what = 0;
				msg.obj = resp;
			} else {
				Logger.warn("TalkTask", "response failed: " + url);
				msg.what = 1;
			}
		} catch (Exception e) {
			Logger.error("TalkTask", "error: " + e.getMessage());
			msg.what = 1;
		}
		return msg;
	}
	
	protected void deliverResult(Message result) {
		Logger.debug("TalkTask", "onPostExecute(): " + url);
		if (listener != null) {
			// A null listener drops the result. Posting runs the listener on a later turn of the
			// main message loop.
			handler.post(new ResultPoster(this, result));
		}
	}
	
	@Override
	protected Message doInBackground(String... params) {
		return requestInBackground(params);
	}

	@Override
	protected void onPostExecute(Message result) {
		deliverResult(result);
	}

}
