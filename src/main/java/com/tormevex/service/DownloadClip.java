/*
 * Downloads one URL into a file on its own thread and resumes from the length of any file already
 * at that path by sending a Range header. run sets running and calls download. download opens the
 * connection, works out the total length, checks the auto_rate duration header, then copies the
 * body in 1 KB reads. Speed checks on the main looper share the volatile downloaded and failed
 * fields and can stop the copy. The finally block cancels those checks and reports one of ok,
 * failed or stopped to the listener.
 */
package com.tormevex.service;

import android.os.Handler;
import android.os.Looper;

import com.tormevex.app.AppConfig;
import com.tormevex.cache.ProxyUtils;
import com.tormevex.data.DownloadProgressListener;
import com.tormevex.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class DownloadClip extends Thread {

	private final String url;
	private final String path;
	private final DownloadProgressListener listener;

	volatile long downloaded;
	private volatile boolean stopRequested;
	private volatile boolean running;
	private volatile boolean started;
	volatile boolean failed;
	private volatile long totalLength;

	private boolean chunked;

	public DownloadClip(String url, String path,
			DownloadProgressListener listener) {
		this.url = url;
		this.path = path;
		this.listener = listener;

		// The length of an existing file is the resume point. A 5000-byte file makes download()
		// request "bytes=5000-".
		File file = new File(this.path);
		if (file.exists()) {
			this.downloaded = file.length();
		} else {
			this.downloaded = 0L;
		}

		this.stopRequested = false;
		this.running = false;
		this.started = false;
		this.failed = false;
		this.totalLength = 0L;
		this.chunked = false;
	}

	/**
	 * For "bytes 5000-9999/10000" the spaces are removed and the text after "/" gives 10000. A
	 * missing header gives 0, and so does any parse error, which is caught and logged.
	 */
	private long getContentRangeLength(HttpURLConnection connection) {
		long contentLength = 0L;
		try {
			String crHeader = connection.getHeaderField("Content-Range");
			if (crHeader != null) {
				List<String> list = Arrays.asList(crHeader.split(","));
				for (String item : list) {
					item = item.replace(" ", "");
					if (item.startsWith("bytes")) {
						contentLength = Long.parseLong(item.split("/")[1]);
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.warn("DownloadClip", e.getMessage());
		}
		return contentLength;
	}

	private void notifyProgress(long downloaded, long total) {
		if (this.listener != null) {
			this.listener.onProgressUpdate(downloaded, total);
		}
	}

	/**
	 * For an auto_rate header of "mode=x, duration=30" this returns 30. A missing header or a
	 * value that cannot be parsed leaves AppConfig.autoRateDuration.
	 */
	private int getAutoRateDuration(HttpURLConnection connection) {
		int duration = AppConfig.autoRateDuration; // used when the header is missing
		try {
			String crHeader = connection.getHeaderField("auto_rate");
			if (crHeader != null) {
				List<String> list = Arrays.asList(crHeader.split(","));
				for (String item : list) {
					item = item.replace(" ", "");
					if (item.startsWith("duration")) {
						duration = Integer.parseInt(item.split("=")[1]);
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.warn("DownloadClip", e.getMessage());
		}
		return duration;
	}

	private void download() {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// Returning here still runs the finally block, which sends onOk to the listener.
			if (isDone()) {
				Logger.debug("DownloadClip",
						"download already done, return directly.");
				return;
			}

			if (stopRequested) {
				return;
			}

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(AppConfig.networkTimeout);
			connection.setConnectTimeout(AppConfig.networkTimeout);
			connection.setInstanceFollowRedirects(true);
			connection
					.setRequestProperty("User-Agent", AppConfig.getUserAgent());
			if (downloaded > 0L) {
				connection.setRequestProperty("Range", "bytes="
						+ String.valueOf(downloaded) + "-");
			}

			inputStream = new BufferedInputStream(connection.getInputStream());
			// A 200 answer to a Range request carries the whole clip: start the file over.
			if (downloaded > 0L && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				downloaded = 0L;
			}
			// The total is the bytes already held plus the bytes still coming. For example, 5000
			// on disk plus a Content-Length of 5000 gives 10000. Without a Content-Length the
			// Content-Range total is used, and 0 means the total is unknown.
			if (connection.getContentLength() > 0) {
				totalLength = downloaded + connection.getContentLength();
			} else {
				totalLength = getContentRangeLength(connection);
				Logger.debug("DownloadClip", "try to get content length from header: " + totalLength);
			}

			// A missing header gives null, so equalsIgnoreCase throws. The exception is swallowed
			// and chunked stays false.
			try {
				if (connection.getHeaderField("Transfer-Encoding")
						.equalsIgnoreCase("chunked")) {
					Logger.debug("DownloadClip", "try to get content length from header: " + totalLength);
					chunked = true;
				}
			} catch (Exception e) {
				// ignore
			}

			// A duration below the configured value sets failed before any file is opened, so the
			// finally block reports onFailed.
			if (getAutoRateDuration(connection) < AppConfig.autoRateDuration) {
				failed = true;
				return;
			}

			// If the reported total already equals what is on disk, nothing is read and the
			// finally block reports onOk.
			if (isDone()) {
				Logger.debug("DownloadClip",
						"download already done, return directly.");
				return;
			}

			if (listener != null) {
				listener.onStarted();
			}

			byte[] buffer = new byte[1024];
			int bytesRead;
			int counter = 0;
			// Starting from zero, including after the reset for a 200 response, truncates the
			// file. Any other start appends to it.
			if (downloaded == 0L) {
				outputStream = new FileOutputStream(path);
				Logger.debug("DownloadClip", "download file created:" + path);
			} else {
				outputStream = new FileOutputStream(path, true);
				Logger.debug("DownloadClip", "append to exists file:" + path);
			}

			if (stopRequested) {
				return;
			}

			// Starts the periodic speed checks. These are cancelled in the finally block, so none
			// outlive the download.
			handler.sendEmptyMessageDelayed(0, AppConfig.speedCheckInterval);
			notifyProgress(downloaded, totalLength);

			while (true) {
				if (!stopRequested) {
					// chunked responses, or any without a known length, are read until end of stream
					if (downloaded < totalLength || chunked || totalLength == 0L) {
						bytesRead = inputStream.read(buffer);
						if (bytesRead == -1) { // end of stream
							// an unknown length is the length that came
							if (totalLength == 0L) {
								totalLength = downloaded;
							}
							break;
						}

						outputStream.write(buffer, 0, bytesRead);
						downloaded += bytesRead;
						// Progress goes out on every 201st read, because counter runs from 0 to
						// 200. With full reads that is about 200 KB, plus one report before the
						// loop and one after it.
						if (counter >= 200) {
							notifyProgress(downloaded, totalLength);
							counter = 0;
						} else {
							counter++;
						}
					} else {
						break;
					}
				} else {
					break;
				}
			}

			notifyProgress(downloaded, totalLength);
			return;
		} catch (FileNotFoundException e) {
			failed = true;
			Logger.error("DownloadClip", ProxyUtils.stackTraceOf(e));
		} catch (SocketTimeoutException e) {
			failed = true;
			Logger.error("DownloadClip", ProxyUtils.stackTraceOf(e));
		} catch (Exception e) {
			failed = true;
			e.printStackTrace();
			Logger.error("DownloadClip", ProxyUtils.stackTraceOf(e));
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					// ignore
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					// ignore
				}
			}

			handler.removeMessages(0);
			running = false;
			File file = new File(path);
			// An empty file is removed, so a later DownloadClip for this path starts with
			// downloaded at 0 and without a Range header.
			if (file.exists() && file.length() == 0) {
				file.delete();
			}
			// isDone is tested before isFailed. A clip that received every byte is reported ok
			// even if the speed check set failed.
			if (isDone()) {
				Logger.debug("DownloadClip", "download clip ok: " + path
						+ ", file size: " + downloaded + " ("
						+ (downloaded / 1024 / 1024) + "M)");
				if (listener != null) {
					listener.onOk(downloaded);
				}
			} else if (isFailed()) {
				Logger.debug("DownloadClip", "download clip failed: " + path
						+ ", file size: " + downloaded + " ("
						+ (downloaded / 1024 / 1024) + "M)");
				if (listener != null) {
					listener.onFailed(downloaded);
				}
			} else {
				Logger.debug("DownloadClip", "download clip stopped: " + path
						+ ", file size: " + downloaded + " ("
						+ (downloaded / 1024 / 1024) + "M)");
				if (listener != null) {
					listener.onStopped(downloaded);
				}
			}
		}
	}

	/**
	 * Speed checks run on the main thread and read downloaded while this thread writes it.
	 * lastBytes holds the downloaded count as of the previous check.
	 */
	final Handler handler = new DownloadSpeedHandler(this, Looper.getMainLooper());
	long lastBytes = 0L;

	public void stopDownload() {
		Logger.debug("DownloadClip", "stop download: " + path);
		stopRequested = true;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isFailed() {
		return failed;
	}
	
	/**
	 * A zero count is never done. An unknown total of 0 becomes the received count at end of
	 * stream, so such a download is done once any bytes have arrived.
	 */
	public boolean isDone() {
		return (downloaded != 0L) && (downloaded == totalLength);
	}

	@Override
	public void run() {
		running = true;
		download();
	}

	/**
	 * The guard ignores repeat calls, because a second Thread.start would throw
	 * IllegalThreadStateException.
	 */
	@Override
	public void start() {
		if (!started) {
			Logger.debug("DownloadClip", "start download: " + path);
			super.start();
			started = true;
		}
	}
}
