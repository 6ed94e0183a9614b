/*
 * Each accepted player connection is handled on its own thread. The request is read up to the
 * blank line and the Range start is taken from it and stored in proxy.startOffset. The same range
 * is requested from proxy.sourceUrl, and four of the remote headers are relayed. The body then
 * comes from the cache file while the position is below the file's current length, and from the
 * remote stream after that, skipping remote bytes that were already sent. stop() may run on
 * another thread; it clears the flag and closes both connections to unblock reads.
 */
package com.tormevex.cache;

import com.tormevex.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one request of the player: reads its GET, asks the remote source for the same range,
 * answers with the remote status and headers, and sends the body from the cache file as far as it
 * holds and from the remote stream beyond. Owns its thread, so stop() can close it from outside.
 */
class ProxySession implements Runnable {

	/**
	 * Case-insensitive and anchored to a line start; only the first number is used, so
	 * "bytes=100-200" gives 100 and the end is ignored.
	 */
	private static final Pattern RANGE = Pattern.compile("(?im)^Range:\\s*bytes=(\\d+)-");

	final HttpGetProxy proxy;
	final Socket socket;
	final int sessionNo;
	/**
	 * Volatile because stop() sets it from a thread other than the copy loop.
	 */
	private volatile boolean stopped = false;
	private HttpURLConnection remote = null;

	ProxySession(HttpGetProxy proxy, Socket socket, int sessionNo) {
		this.proxy = proxy;
		this.socket = socket;
		this.sessionNo = sessionNo;
	}

	void start() {
		new Thread(this, "ProxySession-" + sessionNo).start();
	}

	void stop() {
		stopped = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
		if (remote != null)
			remote.disconnect();
	}

	public void run() {
		RandomAccessFile cache = null;
		InputStream remoteIn = null;
		try {
			InputStream in = socket.getInputStream();
			StringBuilder request = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				request.append((char) c);
				// Stops at the first "\r\n\r\n"; any request body is left unread.
				if (request.length() >= 4 && request.lastIndexOf("\r\n\r\n") == request.length() - 4)
					break;
			}
			Logger.debug("player.proxy.HttpGetProxy", "[" + sessionNo + "] request: " + request);
			Matcher m = RANGE.matcher(request);
			boolean ranged = m.find();
			long offset = ranged ? Long.parseLong(m.group(1)) : 0;
			// Shared with the proxy, so other code can see where this session started.
			proxy.startOffset = offset;

			remote = (HttpURLConnection) new URL(proxy.sourceUrl).openConnection();
			if (ranged)
				remote.setRequestProperty("Range", "bytes=" + offset + "-");
			int code = remote.getResponseCode();
			long length = remote.getContentLengthLong();
			StringBuilder header = new StringBuilder("HTTP/1.1 " + code + " " + remote.getResponseMessage() + "\r\n");
			String[] names = { "Content-Type", "Content-Length", "Content-Range", "Accept-Ranges" };
			for (String name : names) {
				if (remote.getHeaderField(name) != null)
					header.append(name).append(": ").append(remote.getHeaderField(name)).append("\r\n");
			}
			// Only one request is served per socket, and the finally block closes it.
			header.append("Connection: close\r\n\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(header.toString().getBytes("ISO-8859-1"));
			// For an error status only the relayed header is sent, then the connection closes.
			if (code >= 400)
				return;

			// An unknown length (-1) means copying until a stream ends; with offset 1000 and
			// length 500 the loop stops at 1500.
			long end = length < 0 ? Long.MAX_VALUE : offset + length;
			long pos = offset, remotePos = offset;
			File cacheFile = proxy.cachePath == null ? null : new File(proxy.cachePath);
			if (cacheFile != null && cacheFile.exists())
				cache = new RandomAccessFile(cacheFile, "r");
			byte[] buffer = new byte[8192];
			while (!stopped && pos < end) {
				int count;
				// Re-read on each pass, so bytes added to the file meanwhile are served from the
				// file.
				long cached = cache == null ? 0 : cache.length();
				if (pos < cached) {
					cache.seek(pos);
					count = cache.read(buffer, 0, (int) Math.min(buffer.length, Math.min(cached, end) - pos));
				} else {
					if (remoteIn == null)
						remoteIn = remote.getInputStream();
					// bytes already sent from the cache are read past on the remote stream
					while (remotePos < pos) {
						// Example: pos 5000, remotePos 1000: 4000 bytes are read and dropped, in
						// chunks of at most 8192.
						int skipped = remoteIn.read(buffer, 0, (int) Math.min(buffer.length, pos - remotePos));
						if (skipped == -1)
							return;
						remotePos += skipped;
					}
					count = remoteIn.read(buffer, 0, (int) Math.min(buffer.length, end - pos));
					if (count > 0)
						remotePos += count;
				}
				// End of either the file or the remote stream ends the copy.
				if (count == -1)
					break;
				out.write(buffer, 0, count);
				pos += count;
			}
			out.flush();
		} catch (IOException e) {
			Logger.error("player.proxy.HttpGetProxy", "[" + sessionNo + "] " + e.toString());
		} finally {
			try {
				if (cache != null)
					cache.close();
				if (remoteIn != null)
					remoteIn.close();
			} catch (IOException e) {
			}
			if (remote != null)
				remote.disconnect();
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

}
