/*
 * Shows nothing itself: onCreate starts loading update info unless a load is already running, then
 * backs out at once, so the activity closes while the load goes on. When the data arrives,
 * HandleUpDateInfo parses it into the application's upDateConfig and then installs or runs the app
 * that UpDateManager checks for.
 */
package com.tortemex.threecomrades;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tortemex.threecomrades.entity.UpDateConfig;
import com.tortemex.threecomrades.monitor.DownloadStateMonitor;
import com.tortemex.threecomrades.task.DownloadDataTask;
import com.tortemex.threecomrades.updateapp.UpDateManager;
import com.tortemex.threecomrades.utils.LogHelper;

public class DownloadActivity extends Activity {

	private Handler handler;
	private static DownloadDataTask.OnHandleResult onHandleResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (handler == null) {
			handler = new Handler();
		}
		DownloadStateMonitor.init(handler);
		if (!DownloadStateMonitor.isLoading()) {
			onHandleResult = new HandleUpDateInfo(this);
			UpDateManager.loadUpDateInfo(this, onHandleResult);
		}
		// The default onBackPressed finishes the activity right after the load is started.
		onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running load keeps its own reference to the callback until it reports.
		onHandleResult = null;
	}

	private static class HandleUpDateInfo implements DownloadDataTask.OnHandleResult {
		private DownloadActivity context;

		public HandleUpDateInfo(DownloadActivity context) {
			this.context = context;
		}

		@Override
		public void onHandleDateResult(String dataResult, String srcUrl) {
			LogHelper.d("dataresult" + dataResult);
			// Parses only when no config is stored yet; a null result keeps the old value, and
			// malformed JSON leaves it null and goes to the empty onRequestDateFail.
			if (((ThreeComradesApplication) context.getApplicationContext()).upDateConfig == null) {
				if (dataResult != null) {
					try {
						((ThreeComradesApplication) context
								.getApplicationContext()).upDateConfig = new Gson()
								.fromJson(dataResult, UpDateConfig.class);
					} catch (JsonSyntaxException e) {
						onRequestDateFail();
					}
				}
			}
			// Runs whether or not parsing succeeded.
			if (!UpDateManager.isInstallIfengVideoApp(context)) {
				UpDateManager.installIfengVideoApp(context);
			} else {
				UpDateManager.runIfengVideoApp(context);
			}
		}

		@Override
		public void onRequestDateFail() {
		}

		@Override
		public void onNetWorkInvilable(String srcUrl) {
		}
	}
}
