package com.tormevex.cache;

import android.text.TextUtils;

import com.tormevex.log.Logger;

import java.net.URL;

/**
 * Builds the local URL the player opens: the proxy's host and port with the remote path, and
 * remembers the remote URL it stands for. Then wakes the waiter in getLocalUrl.
 */
class LocalUrlThread extends Thread {

	final HttpGetProxy proxy;

	LocalUrlThread(HttpGetProxy proxy) {
		this.proxy = proxy;
	}

	public void run() {
		proxy.sourceUrl = TextUtils.isEmpty(proxy.redirectUrl) ? proxy.mediaUrl : proxy.redirectUrl;
		try {
			proxy.localUrl = "http://" + proxy.host + ":" + proxy.port + new URL(proxy.sourceUrl).getFile();
		} catch (Exception e) {
			Logger.error("player.proxy.HttpGetProxy", ProxyUtils.stackTraceOf(e));
		}
		// Notifies even when the URL could not be built, so the waiter is never left blocked. In
		// that case localUrl keeps its old value.
		synchronized (proxy) {
			proxy.notify();
		}
	}

}
