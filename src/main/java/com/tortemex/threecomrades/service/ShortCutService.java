/*
 * Keeps a sticky service alive that watches package install and uninstall events through
 * PackageChangeMonitor. On install, it overwrites a stored preference and deletes the additional
 * shortcut. On uninstall, it calls AppUtil with the launcher's read-settings permission, but only
 * if no additional shortcut exists.
 */
package com.tortemex.threecomrades.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tortemex.threecomrades.monitor.PackageChangeMonitor;
import com.tortemex.threecomrades.utils.AppUtil;

public class ShortCutService extends Service {

	private PackageChangeMonitor.OnPackageChange onPackageChange;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		onPackageChange = new OnPackageChangedListener();
		// The monitor is initialised before the observer is registered, with a Handler on the
		// thread running onCreate.
		PackageChangeMonitor.init(getApplicationContext(), new Handler());
		PackageChangeMonitor.registeObserver(onPackageChange, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is ignored; START_STICKY asks the system to recreate the service after it is
		// killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PackageChangeMonitor.unInitialize(this);
	}

	private class OnPackageChangedListener implements PackageChangeMonitor.OnPackageChange {

		@Override
		public void onAppUninstalled() {
			if(!AppUtil.hasAdditionShortcut(ShortCutService.this)){
				AppUtil.getAuthorityFromPermission(ShortCutService.this, "com.android.launcher.permission.READ_SETTINGS");
			}
		}

		@Override
		public void onAppInstalled() {
			// commit() writes synchronously, so the preference is stored before the shortcut is
			// deleted.
			getSharedPreferences("sharepreferences_key2", Context.MODE_PRIVATE).edit().putString("ifeng_path", "").commit();
			AppUtil.delAdditionShortcut(ShortCutService.this);
		}
	}
}
