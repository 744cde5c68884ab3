/*
 * Keeps device facts in static fields. phoneConfigInit fills the user key and version,
 * initScreenParams fills density and screen size, and getphoneConfigCombineString joins them into
 * a URL-encoded statistics query string. Both init methods must run before the string is built or
 * changeDpiToPx(int) is used; until then the fields hold null and 0.
 */
package com.tortemex.threecomrades.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tortemex.framework.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 手机的配置信息（设备标识、屏幕参数、版本），统计参数由此拼接
 */
public class PhoneConfig {

	private static String userkey;
	private static String softVersion;
	private static float density;
	private static int screenWidth, screenHeight;

	/**
	 * 读取设备标识和版本号：先取ANDROID_ID，没有再取电话的设备号
	 */
	public static void phoneConfigInit(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId requires the phone-state permission; a missing TelephonyManager leaves
			// id null.
			id = tm == null ? null : tm.getDeviceId();
		}
		// An empty id becomes null, so callers test a single value.
		userkey = TextUtils.isEmpty(id) ? null : id;
		softVersion = Util.getPackageVersionName(context);
	}

	/**
	 * Leaves screen width and height unchanged.
	 */
	public static void initScreenParams(float density) {
		PhoneConfig.density = density;
	}

	public static void initScreenParams(float density, int width, int height) {
		PhoneConfig.density = density;
		screenWidth = width;
		screenHeight = height;
	}

	public static int changeDpiToPx(int dp) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0,
		// giving 5.
		return (int) (dp * density + 0.5f);
	}

	public static int changeDpiToPx(Context context, int dp) {
		// Reads density from the current resources, so it works before initScreenParams.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 机型
	 */
	public static String getUa() {
		return Build.MODEL;
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 系统是否打开了自动旋转屏幕
	 */
	public static boolean getSystemGravity(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * 设备标识，没有时为null（此时不发统计）
	 */
	public static String getUserkey() {
		return userkey;
	}

	/**
	 * 统计请求的参数串，session为已编码的统计记录，例如
	 * userkey=..&ua=..&os=android_4.4&screen=720x1280&softversion=1.0.0&net=wifi&session=..
	 */
	public static String getphoneConfigCombineString(String netType, String session) {
		// The screen size is a pair of plain ints and needs no encoding; session is appended as
		// given, and a null field becomes an empty value.
		return "userkey=" + encode(userkey) + "&ua=" + encode(getUa()) + "&os=android_"
				+ encode(Build.VERSION.RELEASE) + "&screen=" + screenWidth + "x" + screenHeight
				+ "&softversion=" + encode(softVersion) + "&net=" + encode(netType) + "&session=" + session;
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch should not be reached in practice.
			return value;
		}
	}
}
