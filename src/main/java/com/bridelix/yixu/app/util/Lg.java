package com.bridelix.yixu.app.util;

import android.util.Log;

/**
 * 日志
 */
public class Lg {

	private static final String TAG = "yixu";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
