/*
 * Fetches the update configuration through DownloadDataTask and, once the application holds a
 * parsed UpDateConfig, decides whether this app needs upgrading and starts UpdateService downloads
 * for this app or for the video client. It also checks whether the video client is installed,
 * launches it and opens the system installer for an APK. Each method reads the config afresh
 * through ThreeComradesApplication.
 */
package com.tortemex.threecomrades.updateapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.tortemex.framework.util.Util;
import com.tortemex.threecomrades.ThreeComradesApplication;
import com.tortemex.threecomrades.constants.Constants;
import com.tortemex.threecomrades.entity.UpDateConfig;
import com.tortemex.threecomrades.service.UpdateService;
import com.tortemex.threecomrades.task.DownloadDataTask;

import java.io.File;

/**
 * 更新配置的获取，本应用的升级，以及视频客户端的安装和启动。
 */
public class UpDateManager {
	/**
	 * 正在获取更新配置
	 */
	public static boolean upDatingConfig = false;

	/**
	 * 获取更新配置，结果原样交给 onHandleResult，由调用方解析和保存。
	 */
	public static void loadUpDateInfo(Context context,
			final DownloadDataTask.OnHandleResult onHandleResult) {
		// Set before the request starts, and cleared by each of the three callbacks before
		// forwarding, so the flag drops whichever way the request ends.
		upDatingConfig = true;
		new DownloadDataTask().init(context, Constants.DataInterface.UPDATE_CONFIG,
				new DownloadDataTask.OnHandleResult() {
					@Override
					public void onHandleDateResult(String data, String srcUrl) {
						upDatingConfig = false;
						onHandleResult.onHandleDateResult(data, srcUrl);
					}

					@Override
					public void onRequestDateFail() {
						upDatingConfig = false;
						onHandleResult.onRequestDateFail();
					}

					@Override
					public void onNetWorkInvilable(String srcUrl) {
						upDatingConfig = false;
						onHandleResult.onNetWorkInvilable(srcUrl);
					}
				});
	}

	private static UpDateConfig getConfig() {
		return ThreeComradesApplication.getInstance().upDateConfig;
	}

	/**
	 * 配置中的 currentVersion 比已安装的版本新
	 */
	public static boolean isNeededUpdate(Context context) {
		UpDateConfig config = getConfig();
		if (config == null || !Util.checkDataInJSONObject(config.currentVersion)) {
			return false;
		}
		// Example: config "1.2" against installed "1.1.9" compares 2 with 1 in the second part and
		// gives 1, so an update is needed.
		return compareVersion(config.currentVersion, Util.getPackageVersionName(context)) > 0;
	}

	/**
	 * 按点分的各段数字比较，例如 "1.0.10" 比 "1.0.9" 新，"1.1" 与 "1.1.0" 相同。
	 */
	private static int compareVersion(String a, String b) {
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		// Returns the first nonzero difference, so callers should rely only on its sign.
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int diff = versionPart(as, i) - versionPart(bs, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		// Non-digits are stripped within a part, so "2-beta" reads as 2 and a part with no digits
		// reads as 0.
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	public static boolean isInstallIfengVideoApp(Context context) {
		try {
			// Only whether the lookup succeeds matters; NameNotFoundException means the package is
			// not installed.
			context.getPackageManager().getPackageInfo(Constants.NEWVIDEO_PACKAGENAME, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载安装视频客户端；还没有配置或配置中没有下载地址时返回 false。
	 */
	public static boolean installIfengVideoApp(Context context) {
		UpDateConfig config = getConfig();
		if (config == null || !Util.checkDataInJSONObject(config.ifengvideoURL)) {
			return false;
		}
		// The type constant is passed as both the version extra and the app name.
		startUpdateService(context, config.ifengvideoURL,
				UpdateService.UPDATE_TYPE_IFENGVIDEO, UpdateService.UPDATE_TYPE_IFENGVIDEO);
		return true;
	}

	public static void runIfengVideoApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				Constants.NEWVIDEO_PACKAGENAME);
		// Null when the package is absent or has no launcher activity; in that case nothing
		// happens.
		if (intent != null) {
			// NEW_TASK lets the start succeed when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 下载本应用的新版本
	 */
	public static void installThreeComradesApp(Context context) {
		UpDateConfig config = getConfig();
		startUpdateService(context, config.updateURL, config.currentVersion,
				UpdateService.UPDATE_TYPE_THREECOMRADES);
	}

	private static void startUpdateService(Context context, String url, String version,
			String appName) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra(UpdateService.UPDATE_KEY_URL, url);
		intent.putExtra(UpdateService.UPDATE_KEY_VERSION, version);
		intent.putExtra(UpdateService.UPDATE_KEY_APPNAME, appName);
		context.startService(intent);
	}

	/**
	 * 打开系统的安装界面安装 APK
	 */
	public static void intentInstallWindows(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type for an APK makes the system package installer handle the intent.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
