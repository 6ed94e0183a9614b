/*
 * Runs a single background download of a media URL into a local cache file, writing at a given
 * offset or at the end of an existing file. The owner creates it with the URL, path, offset and
 * byte target, calls startDownload once, and may call stopDownload to raise a flag that the read
 * loops check between reads. Progress is counted in downloadedSize, which isComplete compares with
 * the target, and a zero-length file left after a networked run is removed.
 */
package com.tormevex.cache;

import com.tormevex.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fills a cache file over one HTTP GET until targetSize bytes are counted. downloadedSize starts
 * from the existing file length, so a file already at least targetSize long skips the network
 * entirely.
 */
public class DownloadThread extends Thread {

	private final String url;
	private final String path;
	/**
	 * Set from another thread by stopDownload and volatile so the loops see it. It is checked only
	 * between reads, so a blocked read still finishes first.
	 */
	private volatile boolean stopRequested;
	private volatile boolean downloading;
	/**
	 * Guards startDownload so Thread.start is not called a second time, which would throw
	 * IllegalThreadStateException.
	 */
	private boolean started;
	private boolean failed;
	/**
	 * Counts bytes in the file, meaning the existing length plus bytes written, not bytes since
	 * startOffset.
	 */
	private long downloadedSize;
	private final long targetSize;
	/**
	 * Write position when positive; advanced by each chunk written.
	 */
	private long startOffset;

	public DownloadThread(String url, String filePath, long offset,
			long targetSize) {
		this.url = url;
		this.path = filePath;
		File fCacheFile = new File(path);
		if (fCacheFile.exists())
			downloadedSize = fCacheFile.length();
		else
			downloadedSize = 0;
		this.startOffset = offset;
		this.targetSize = targetSize;
		this.stopRequested = false;
		downloading = false;
		started = false;
		failed = false;
	}

	private void downloadFile() {
		// A non-empty file already at least targetSize bytes long returns here without opening a
		// connection.
		if (isComplete()) {
			Logger.debug("player.proxy.DownloadThread",
					"download already done, return directly.");
		} else if (!stopRequested) {
			InputStream inputStream = null;
			RandomAccessFile outputStream = null;
			try {
				HttpURLConnection httpc = (HttpURLConnection) new URL(url)
						.openConnection();
				httpc.setRequestMethod("GET");
				httpc.setInstanceFollowRedirects(true);
				inputStream = new BufferedInputStream(
						httpc.getInputStream());
				int download_count = 0;
				byte[] buffer = new byte[1024];
				File file = new File(path);
				if (!file.exists()) {
					outputStream = new RandomAccessFile(path, "rw");

					Logger.debug("player.proxy.DownloadThread",
							"download file created: " + path);
				} else {
					outputStream = new RandomAccessFile(path, "rw");
					// A positive offset overwrites from that offset. Otherwise writing appends at
					// the end of the file. The request itself sends no Range header, so the stream
					// starts from byte 0 and is read past up to the write position below.
					if (startOffset > 0) {
						outputStream.seek(startOffset);

						Logger.debug("player.proxy.DownloadThread",
								"append to exist file: " + path
										+ ", seek to: " + startOffset);
					} else {
						outputStream.seek(file.length());

						Logger.debug("player.proxy.DownloadThread",
								"append to exist file: " + path
										+ ", seek to: " + file.length());
					}
				}
				// Reads and drops as many stream bytes as the write position so the written data
				// lines up with the file. Example: an existing 3000-byte file with offset 0 seeks
				// to 3000, then drops reads of 1024, 1024 and 952 bytes. A new file starts at 0
				// and skips nothing.
				for (long skip = outputStream.getFilePointer(); skip > 0 && !stopRequested;) {
					int skipped = inputStream.read(buffer, 0, (int) Math.min(buffer.length, skip));
					if (skipped == -1)
						break;
					skip -= skipped;
				}
				// This return still runs the finally block, which closes both streams and removes
				// an empty file.
				if (stopRequested)
					return;
				int count = 0;
				// Ends at end of stream or once downloadedSize reaches targetSize, and the last
				// read can overshoot by up to 1023 bytes. Example: 3000 bytes on disk with target
				// 10000 writes at least 7000 more.
				while (!stopRequested && downloadedSize < targetSize) {
					count = inputStream.read(buffer);
					if (count == -1)
						break;

					outputStream.write(buffer, 0, count);
					downloadedSize += count;
					startOffset += count;
					// Logs on every 1025th read, because the post-increment compares the old count
					// with 1024.
					if (download_count++ >= 1024) {
						Logger.verbose("player.proxy.DownloadThread",
								"download size: " + (downloadedSize / 1024)
										/ 1024 + "M");
						download_count = 0;
					}
				}
				Logger.verbose("player.proxy.DownloadThread",
						"download size: " + (downloadedSize / 1024) / 1024
								+ "M");
			} catch (Exception e) {
				failed = true;
				Logger.error("player.proxy.DownloadThread",
						ProxyUtils.stackTraceOf(e));
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
				} catch (IOException e) {
				}
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
				}
				downloading = false;
				File file = new File(path);
				// Removing a zero-length file lets a later DownloadThread for this path start with
				// downloadedSize 0 and take the new-file branch.
				if (file.exists() && file.length() == 0)
					file.delete();

				Logger.debug("player.proxy.DownloadThread",
						"downloaded size: " + downloadedSize
								+ " mTargetSize: " + targetSize);
			}
		}
	}

	public void startDownload() {
		if (!started) {
			Logger.debug("player.proxy.DownloadThread", "start download: " + path);
			this.start();
			started = true;
		}
	}

	public void stopDownload() {
		Logger.debug("player.proxy.DownloadThread", "stop download: " + path);
		stopRequested = true;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public boolean isComplete() {
		// The non-zero test keeps an empty or missing file from counting as complete when
		// targetSize is 0.
		return (downloadedSize != 0 && downloadedSize >= targetSize);
	}

	public void run() {
		downloading = true;
		downloadFile();
	}
}
