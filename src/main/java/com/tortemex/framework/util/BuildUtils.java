/*
 * Reports whether the device's API level is at least that of a given Android release.
 */
package com.tortemex.framework.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public class BuildUtils {

	// Android 2.2
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	// Android 3.0
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
