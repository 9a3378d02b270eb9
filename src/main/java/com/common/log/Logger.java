package com.common.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's one log: writes through android.util.Log under one tag; init adds the version the
 * cashier was started with to that tag.
 */
public class Logger {

	private static String logTag = "qihoopay";

	public static void init(Context context, Map<String, String> params) {
		String version = params.get("version=");
		logTag = version == null ? "qihoopay" : "qihoopay-" + version;
	}

	public static void verbose(String tag, String msg) {
		Log.v(logTag, tag + ": " + msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(logTag, tag + ": " + msg);
	}

	public static void info(String tag, String msg) {
		Log.i(logTag, tag + ": " + msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(logTag, tag + ": " + msg);
	}

	public static void error(String tag, String msg) {
		Log.e(logTag, tag + ": " + msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(logTag, tag + ": " + msg, e);
	}
}
