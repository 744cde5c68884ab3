/*
 * Thin wrappers over android.util.Log. The one-letter methods take a caller tag. The showLog and
 * showExceptionLog variants use the fixed TAG: debug level for a plain message and error level
 * whenever a Throwable is passed.
 */
package com.tortemex.framework.util;

import android.util.Log;

/**
 * 日志输出工具，showLog 系列使用统一的 TAG。
 */
public class LogUtil {
	private static final String TAG = "ThreeComrades";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void showLog(String msg) {
		Log.d(TAG, msg);
	}

	public static void showLog(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	public static void showLog(Throwable tr) {
		// An empty message, so only the stack trace carries information.
		Log.e(TAG, "", tr);
	}

	/**
	 * MyBaseException.printStackTrace() 调用这里，所以这里不能再调用 printStackTrace()。
	 */
	public static void showExceptionLog(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
