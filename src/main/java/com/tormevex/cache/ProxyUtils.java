package com.tormevex.cache;

import android.util.Base64;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ProxyUtils {

	private ProxyUtils() {
	}

	public static String stackTraceOf(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Follows 3xx answers to the final URL; on any error the last known URL is returned.
	 */
	public static String resolveRedirect(String url) {
		String result = url;
		try {
			// At most 5 requests. If the fifth also redirects, its Location is returned without
			// being checked.
			for (int i = 0; i < 5; i++) {
				HttpURLConnection conn = (HttpURLConnection) new URL(result).openConnection();
				// Redirects are followed by hand so that each Location header can be read.
				conn.setInstanceFollowRedirects(false);
				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				conn.disconnect();
				if (code < 300 || code >= 400 || location == null)
					break;
				result = new URL(new URL(result), location).toString();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Cache file name of a key, the form DataManager.cleanCacheFiles decodes.
	 */
	public static String fileNameOf(String key) {
		// URL-safe Base64 without line breaks never contains "/", so the result works as a file
		// name. It uses the platform default charset.
		return Base64.encodeToString(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}

}
