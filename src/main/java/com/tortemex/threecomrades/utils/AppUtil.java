/*
 * Creates and removes launcher shortcuts by broadcasting the launcher's INSTALL and UNINSTALL
 * shortcut intents. It detects an existing shortcut by querying the favorites table of the
 * launcher provider found through its READ_SETTINGS permission, and it reports free bytes on
 * external and internal storage. The app's own shortcut opens SplashActivity and is created only
 * once, tracked by a SharedPreferences flag. The extra shortcut opens DownloadActivity, and
 * additionIntent builds the same target for adding and removing it, so the launcher can match the
 * two.
 */
package com.tortemex.threecomrades.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.tortemex.threecomrades.DownloadActivity;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.SplashActivity;
import com.tortemex.threecomrades.constants.Constants;

/**
 * 桌面快捷方式与存储空间
 */
public class AppUtil {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static final String LAUNCHER_READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";

	/**
	 * 视频客户端快捷方式的名字，打开DownloadActivity
	 */
	private static final String ADDITION_SHORTCUT_NAME = "视频客户端";

	/**
	 * 创建本应用的桌面快捷方式，只创建一次
	 */
	public static void createSingleDeskShortCut(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.SharedPreferencesKey.SHAREPREFERENCES_KEY, Context.MODE_PRIVATE);
		// The flag is set after the broadcast is sent, whether or not the launcher accepted it, so
		// no second attempt is made.
		if (sp.getBoolean(Constants.SharedPreferencesKey.HAS_SHORTCUT, false)) {
			return;
		}
		// MAIN with the LAUNCHER category, targeting SplashActivity explicitly.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context, SplashActivity.class);
		context.sendBroadcast(shortcutIntent(ACTION_INSTALL_SHORTCUT,
				context.getString(R.string.app_name), launch)
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher)));
		// commit writes the preference synchronously on the calling thread.
		sp.edit().putBoolean(Constants.SharedPreferencesKey.HAS_SHORTCUT, true).commit();
	}

	/**
	 * 创建视频客户端的快捷方式（点击进入下载/打开视频客户端）
	 */
	public static void createSingleAdditionShortCut(Context context) {
		// No preference flag here; the "duplicate" false extra from shortcutIntent asks the
		// launcher not to add a second copy.
		context.sendBroadcast(shortcutIntent(ACTION_INSTALL_SHORTCUT, ADDITION_SHORTCUT_NAME,
				additionIntent(context))
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(context, R.drawable.video_launcher)));
	}

	public static void delAdditionShortcut(Context context) {
		// The launcher matches by name and target intent, so both must equal the ones used when
		// the shortcut was created.
		context.sendBroadcast(shortcutIntent(ACTION_UNINSTALL_SHORTCUT, ADDITION_SHORTCUT_NAME,
				additionIntent(context)));
	}

	/**
	 * 在launcher的favorites表中查找视频客户端快捷方式；找不到launcher的provider时为false
	 */
	public static boolean hasAdditionShortcut(Context context) {
		// The launcher provider's authority is found at run time from its permission rather than
		// fixed in code.
		String authority = getAuthorityFromPermission(context, LAUNCHER_READ_SETTINGS);
		if (authority == null) {
			return false;
		}
		Cursor c = context.getContentResolver().query(
				Uri.parse("content://" + authority + "/favorites?notify=true"),
				new String[] { "title" }, "title=?", new String[] { ADDITION_SHORTCUT_NAME }, null);
		// query returns null when the provider cannot be queried, which is reported as no
		// shortcut.
		if (c == null) {
			return false;
		}
		// Any row with this title counts, whatever it launches.
		boolean has = c.getCount() > 0;
		c.close();
		return has;
	}

	/**
	 * 已安装应用中，读或写权限为permission的ContentProvider的authority，没有则为null
	 */
	public static String getAuthorityFromPermission(Context context, String permission) {
		// Scans the providers of every installed package; the first provider whose read or write
		// permission matches decides the result.
		for (PackageInfo pack : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
			if (pack.providers == null) {
				continue;
			}
			for (ProviderInfo provider : pack.providers) {
				if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
					return provider.authority;
				}
			}
		}
		return null;
	}

	/**
	 * SD卡可用空间（字节）
	 */
	@SuppressWarnings("deprecation")
	public static long getSdcardFreeSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Converted to long before multiplying: 1,000,000 blocks of 4096 bytes is 4,096,000,000,
		// more than int can hold.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/**
	 * 内部存储可用空间（字节）
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The same block arithmetic, applied to the data partition.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	private static Intent additionIntent(Context context) {
		return new Intent(Intent.ACTION_MAIN).setClass(context, DownloadActivity.class);
	}

	private static Intent shortcutIntent(String action, String name, Intent target) {
		return new Intent(action).putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra("duplicate", false);
	}
}
