/*
 * Wraps android.util.Log with a fixed tag prefix, a global on/off switch and a minimum level, all
 * held in static fields shared by every caller. Each method writes only when logging is enabled,
 * its level is at or above the minimum and the message is non-empty. It returns Log's result, or 0
 * when suppressed.
 */
package com.tormevex.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

	private static String tag = "SHQ - ";
	/**
	 * Starts at VERBOSE, so all levels pass. For example, setLevel(Log.WARN) makes verbose, debug
	 * and info return 0, while warn and error still write.
	 */
	private static int level = Log.VERBOSE;
	private static boolean enabled = true;

	public static int verbose(String subTag, String message) {
		int flag = 0;
		if (enabled && level <= Log.VERBOSE && !TextUtils.isEmpty(message)) {
			flag = Log.v(tag + subTag, message);
		}
		return flag;
	}

	public static int warnWithThrowable(String subTag, String message, Throwable exception) {
		int flag = 0;
		if (enabled && level <= Log.WARN && !TextUtils.isEmpty(message)) {
			flag = Log.w(tag + subTag, message, exception);
		}
		return flag;
	}

	public static void setLevel(int logLevel) {
		level = logLevel;
	}

	public static void setEnabled(boolean enabled2) {
		enabled = enabled2;
	}

	public static int debug(String subTag, String message) {
		int flag = 0;
		if (enabled && level <= Log.DEBUG && !TextUtils.isEmpty(message)) {
			flag = Log.d(tag + subTag, message);
		}
		return flag;
	}

	public static int info(String subTag, String message) {
		int flag = 0;
		if (enabled && level <= Log.INFO && !TextUtils.isEmpty(message)) {
			flag = Log.i(tag + subTag, message);
		}
		return flag;
	}

	public static int warn(String subTag, String message) {
		int flag = 0;
		if (enabled && level <= Log.WARN && !TextUtils.isEmpty(message)) {
			flag = Log.w(tag + subTag, message);
		}
		return flag;
	}

	public static int error(String subTag, String message) {
		int flag = 0;
		if (enabled && level <= Log.ERROR && !TextUtils.isEmpty(message)) {
			flag = Log.e(tag + subTag, message);
		}
		return flag;
	}

}
