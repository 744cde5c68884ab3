/*
 * Logs at debug level, under the fixed TAG unless a tag is given.
 */
package com.tortemex.threecomrades.utils;

import android.util.Log;

/**
 * 应用内调试日志
 */
public class LogHelper {

	private static final String TAG = "ThreeComrades";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
