/*
 * Thin wrapper over android.util.Log that picks the Log method by level and passes the throwable
 * along when one is given.
 */
package com.brameria.unionpay.util;

import android.util.Log;

public class LogUtil {
	private static final String DEFAULT_TAG = "callback";
	/**
	 * Because this constant is false, every log call returns without writing anything.
	 */
	private static final boolean isLog = false; // 日志开关

	public static void log(String msg) {
		log(DEFAULT_TAG, Log.INFO, msg);
	}

	public static void log(String tag, int level, String msg) {
		log(tag, level, msg, null);
	}

	public static void log(String tag, int level, String msg, Throwable e) {
		if (isLog) {
			// A null or blank tag skips logging, and an unrecognised level falls to the default
			// branch and writes nothing.
			if ((tag == null) || (tag.trim().length() <= 0))
				return;
			switch (level) {
			case Log.VERBOSE:
				if (e == null)
					Log.v(tag, msg);
				else
					Log.v(tag, msg, e);
				break;
			case Log.DEBUG:
				if (e == null)
					Log.d(tag, msg);
				else
					Log.d(tag, msg, e);
				break;
			case Log.INFO:
				if (e == null)
					Log.i(tag, msg);
				else
					Log.i(tag, msg, e);
				break;
			case Log.WARN:
				if (e == null)
					Log.w(tag, msg);
				else
					Log.w(tag, msg, e);
				break;
			case Log.ERROR:
				if (e == null)
					Log.e(tag, msg);
				else
					Log.e(tag, msg, e);
				break;
			default:
				break;
			}
		}
	}
}
