/*
 * Static helpers: a usability test for strings taken from JSON, queries of the active network
 * through ConnectivityManager, a scan of running services, conversion from JSONArray to a list,
 * and reading the app's version name. The three network queries share getActiveNetwork, so a
 * missing service or no active network gives each of them its disconnected answer.
 */
package com.tortemex.framework.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具：数据检查、网络状态、服务状态、版本号。
 */
public class Util {

	/**
	 * 是否为可用的值：不为 null、不为空串、不为 "null"。
	 */
	public static boolean checkDataInJSONObject(String data) {
		// Trimming comes first: " NULL " becomes "NULL" and is rejected case-insensitively, and
		// whitespace alone trims to length 0 and is rejected.
		return data != null && data.trim().length() > 0 && !"null".equalsIgnoreCase(data.trim());
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null both when the system service is unavailable and when no network is active; callers
		// treat the two the same.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络是否为移动数据网络
	 */
	public static boolean isMobile(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// isConnected is checked before the type, so a mobile network that is only available, not
		// connected, gives false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 网络类型："wifi"、"mobile"、其他网络为 "other"，无网络时为 "none"。
	 */
	public static String getNetType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any connected type other than Wi-Fi and mobile reports "other".
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
	}

	/**
	 * className 为服务类的全名
	 */
	public static boolean isServiceRun(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; the match is an exact comparison with
		// the component's class name.
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 按原顺序转为 JSONObject 列表
	 */
	public static List<JSONObject> changeJSONArray2List(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// getJSONObject throws JSONException when an element is not an object, so one bad element
		// aborts the whole conversion.
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	public static String getPackageVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An empty string on lookup failure; UpDateManager's version comparison reads a part
			// with no digits as 0.
			return "";
		}
	}
}
