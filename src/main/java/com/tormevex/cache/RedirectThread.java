/*
 * Resolves the proxy's mediaUrl through ProxyUtils.resolveRedirect off the caller's thread, stores
 * the result in redirectUrl, then wakes the thread waiting on the proxy.
 */
package com.tormevex.cache;

import com.tormevex.log.Logger;

class RedirectThread extends Thread {
	
	final HttpGetProxy proxy;
	
	RedirectThread(HttpGetProxy proxy) {
		this.proxy = proxy;
	}
	
	public void run() {
		proxy.redirectUrl = ProxyUtils.resolveRedirect(proxy.mediaUrl);
		synchronized (proxy) {
			proxy.notify();
			Logger.debug("player.proxy.HttpGetProxy", "getRedirectUrl(): "
					+ proxy.redirectUrl);
		}
	}

}
