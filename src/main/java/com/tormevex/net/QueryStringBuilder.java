/*
 * Appends each name=value pair from params to sb, joined by '&', and returns the text. A null list
 * returns sb's current text unchanged.
 */
package com.tormevex.net;

import java.util.List;

import org.apache.http.NameValuePair;

public class QueryStringBuilder {

	public static String buildQuery(List params, StringBuilder sb) {
		String result = null;
		if (params == null) {
			result = sb.toString();
		} else {
			try {
				// Names and values are appended as given, without URL encoding; a
				// non-NameValuePair element throws ClassCastException, which is rethrown wrapped.
				for (Object obj : params) {
					NameValuePair nv = (NameValuePair) obj;
					sb.append(nv.getName()).append('=').append(nv.getValue())
							.append('&');
				}
				// Drops the trailing '&'. An empty list deletes sb's last character instead, and
				// if sb is also empty, the index -1 throws and is rethrown as RuntimeException.
				sb.deleteCharAt(sb.length() - 1);
				result = sb.toString();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

}
