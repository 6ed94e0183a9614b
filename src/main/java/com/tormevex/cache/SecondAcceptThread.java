/*
 * Accepts one further connection on the proxy's server socket after AcceptLoopThread has begun a
 * session. It stops that session and replaces it with a new ProxySession tagged 2, then the thread
 * ends. If accept fails, for example because stop closed the socket, the exception is logged.
 */
package com.tormevex.cache;

import com.tormevex.log.Logger;

import java.io.IOException;
import java.net.Socket;

class SecondAcceptThread extends Thread {

	final AcceptLoopThread acceptLoop;
	
	SecondAcceptThread(AcceptLoopThread acceptLoop) {
		this.acceptLoop = acceptLoop;
	}
	
	public void run() {
		Logger.debug("player.proxy.HttpGetProxy",
				"[2] ......ready to start...........");
		try {
			Socket socket = acceptLoop.proxy.daemon.accept();
			// Force to stop the previous request process
			acceptLoop.proxy.currentSession.stop();
			Logger.debug("player.proxy.HttpGetProxy",
					"[2] ......started...........");
			acceptLoop.proxy.currentSession = new ProxySession(acceptLoop.proxy, socket, 2);
			acceptLoop.proxy.currentSession.start();
		} catch (IOException e) {
			Logger.error("player.proxy.HttpGetProxy", e.toString());
			Logger.error("player.proxy.HttpGetProxy", ProxyUtils.stackTraceOf(e));
		}
	}

}
