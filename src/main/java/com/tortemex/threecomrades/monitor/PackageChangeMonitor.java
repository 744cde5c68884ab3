/*
 * Watches system package add, replace and remove broadcasts and tells OnPackageChange observers
 * whether the app checked by UpDateManager is installed. init, reached through getInstance, builds
 * the observer set and registers one PackageChangedReceiver on the given Context, and unInitialize
 * clears the observers and unregisters that receiver. Each broadcast is posted to the stored
 * Handler, where the install check runs again for every observer. Callbacks therefore report the
 * current install state, not which package changed.
 */
package com.tortemex.threecomrades.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.tortemex.threecomrades.updateapp.UpDateManager;
import com.tortemex.threecomrades.utils.LogHelper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PackageChangeMonitor {
	private static Handler mHandler;
	private static IntentFilter intentFilter;
	private static Set<OnPackageChange> observers;
	private static PackageChangedReceiver packageChangedReceiver;
	private static PackageChangeMonitor packageStateMonitor;

	private PackageChangeMonitor() {
	}

	public static void init(Context context, Handler mHandler) {
		if (packageStateMonitor == null) {
			PackageChangeMonitor.mHandler = mHandler;
			packageStateMonitor = new PackageChangeMonitor();
			packageChangedReceiver = new PackageChangedReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
			intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
			intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
			// Package broadcasts carry a package: data URI, so without this scheme the filter
			// would match none of the three actions.
			intentFilter.addDataScheme("package");
			observers = new CopyOnWriteArraySet<OnPackageChange>();
			LogHelper.d("PackageChangeMonitor:registerReceiver");
			context.registerReceiver(packageChangedReceiver, intentFilter);
		}
	}

	public static PackageChangeMonitor getInstance(Context context, Handler mHandler) {
		if (packageStateMonitor == null) {
			init(context, mHandler);
		}
		return packageStateMonitor;
	}

	public static void unInitialize(Context context) {
		observers.clear();
		try {
			context.unregisterReceiver(packageChangedReceiver);
		} catch (IllegalArgumentException ex) {
			LogHelper.d("IllegalArgumentException");
		}
	}

	public static void registeObserver(OnPackageChange observer, Context context) {
		// The observer is added first, then told the current state at once on the caller's thread;
		// a duplicate add is ignored by the set, but the callback still fires.
		observers.add(observer);
		if (UpDateManager.isInstallIfengVideoApp(context)) {
			observer.onAppInstalled();
			LogHelper.d("PackageChangeMonitor:onAppInstalled");
		} else {
			observer.onAppUninstalled();
			LogHelper.d("PackageChangeMonitor:onAppUninstalled");
		}
	}

	public static void unRegisteObserver(OnPackageChange observer) {
		observers.remove(observer);
	}

	public static class PackageChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent data) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					notifyObservers(context);
				}
			});
		}

		final void notifyObservers(Context context) {
			LogHelper.d("PackageChangeMonitor:notifyObserver");
			for (OnPackageChange observer : observers) {
				if (UpDateManager.isInstallIfengVideoApp(context)) {
					observer.onAppInstalled();
					LogHelper.d("PackageChangeMonitor:onAppInstalled");
				} else {
					observer.onAppUninstalled();
					LogHelper.d("PackageChangeMonitor:onAppUninstalled");
				}
			}
		}
	}

	/**
	 * 安装包变化监听器
	 */
	public interface OnPackageChange {
		/**
		 * apk安装完毕，回调这个函数
		 */
		void onAppInstalled();

		/**
		 * apk 卸载，回调这个函数
		 */
		void onAppUninstalled();
	}
}
