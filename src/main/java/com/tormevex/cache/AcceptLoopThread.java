package com.tormevex.cache;

import com.tormevex.log.Logger;

import java.io.IOException;
import java.net.Socket;

/**
 * Each accepted connection replaces the current session, stopping the old one first. Accept errors
 * are logged and the loop continues until stopped.
 */
class AcceptLoopThread extends Thread {

	final HttpGetProxy proxy;
	
	AcceptLoopThread(HttpGetProxy proxy) {
		this.proxy = proxy;
	}
	
	public void run() {
		while (!proxy.stopped) {
			Logger.debug("player.proxy.HttpGetProxy",
					"[1] ......ready to start...........");
			try {
				Socket socket = proxy.daemon.accept();
				
				if (proxy.currentSession != null) {
					proxy.currentSession.stop();
				}

				Logger.debug("player.proxy.HttpGetProxy",
						"[1] ......started...........");
				proxy.currentSession = new ProxySession(proxy, socket, 1);
				// After the socket is successfully requested, immediately start
				// the second
				// request listener thread
				// Listen for the new request, new requests are forced to the
				// last request
				new SecondAcceptThread(this).start();
				 //--------------------------下面开始对byte流的读写---------------
				proxy.currentSession.start();
			} catch (IOException e) {
				Logger.error("player.proxy.HttpGetProxy", e.toString());
				Logger.error("player.proxy.HttpGetProxy",
						ProxyUtils.stackTraceOf(e));
			}
		}
	}

}
