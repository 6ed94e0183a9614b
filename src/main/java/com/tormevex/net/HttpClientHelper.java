/*
 * Provides blocking HTTP helpers built on Apache HttpClient. Each call creates its own
 * DefaultHttpClient and shuts down its connection manager in finally, so no connection is reused
 * between calls. Text loads go through loadTextWithParams, which decodes a 200 body in a given
 * charset, and postSubmit delegates to doPostSubmit for a form-urlencoded POST. Failures inside a
 * request are caught and logged, and null is returned; a non-200 status also returns null.
 */
package com.tormevex.net;

import android.text.TextUtils;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {

	/**
	 * Sends no custom params and no Referer.
	 */
	public static String loadText(String url, String charset) {
		return loadTextWithParams(url, null, null, charset);
	}
	
	public static String doPostSubmit(String url, String body, String charset) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = null;
		HttpPost httppost = new HttpPost(url);
		try {
			// The body is encoded with charset, and a 200 response is decoded with the same
			// charset.
			StringEntity entity = new StringEntity(body, charset);
			entity.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity httpentity = null;
			// A non-200 status leaves result null without logging.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				httpentity = response.getEntity();
				result = EntityUtils.toString(httpentity, charset);
			}
		} catch (Exception e) {
			Logger.error("HttpClientHelper", "doPostSubmit(): " + e.getMessage());
		} finally {
			// Runs after the body has been read into a String, so shutting down loses nothing.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * A null params gets a fresh BasicHttpParams. Both the connect and the read timeout are
	 * overwritten with AppConfig.networkTimeout even when params are passed in.
	 */
	public static String loadTextWithParams(String url, HttpParams params, String ref, String charset) {
		String result = null;
		if (params == null)
			params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, AppConfig.networkTimeout);
		HttpConnectionParams.setSoTimeout(params, AppConfig.networkTimeout);
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpGet httpget = new HttpGet(url);
		// Referer is sent only when ref is non-empty.
		if (!TextUtils.isEmpty(ref))
			httpget.setHeader("Referer", ref);

		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity httpentity = null;
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				httpentity = response.getEntity();
				// The whole body is read into memory before decoding.
				byte[] bytes = EntityUtils.toByteArray(httpentity);
				try {
					// An unknown charset name throws UnsupportedEncodingException and a null
					// charset throws NullPointerException. Both are caught below, which leaves
					// result null.
					result = new String(bytes, charset);
				} catch (UnsupportedEncodingException e) {
					Logger.error("HttpClientHelper", "error: " + e.getMessage());
				}catch (Exception e) {
					Logger.error("HttpClientHelper", "error: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Logger.error("HttpClientHelper", "loadTextFromURL(): " + e.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * The entity is buffered before the connection manager shuts down in finally, so its content
	 * stays readable. Returns null for a non-200 status or an error.
	 */
	public static HttpEntity loadFileFromURL(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpEntity httpentity = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				httpentity = new BufferedHttpEntity(response.getEntity());
			}
		} catch (Exception e) {
			Logger.error("HttpClientHelper", "loadFileFromURL(): " + e.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return httpentity;
	}

	/**
	 * UTF-8 is used both to encode the body and to decode the reply.
	 */
	public static String postSubmit(String url, String str) {
		return doPostSubmit(url, str, "utf-8");
	}

}
