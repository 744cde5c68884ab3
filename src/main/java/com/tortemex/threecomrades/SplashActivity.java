/*
 * Shows the full-screen splash, prepares analytics, shortcuts and device search, then decides when
 * to open MainActivity. Each onResume schedules an update-info request 1000 ms later;
 * HandleUpDateInfo parses the reply into the application's shared upDateConfig and either shows
 * the update dialog or schedules MainActivity 1000 ms later. Failure toasts and schedules the same
 * navigation, while no network shows a dialog offering wireless settings or exit. Timed work all
 * runs through delayedHandler, so each post replaces the pending one and onDestroy cancels
 * whatever remains.
 */
package com.tortemex.threecomrades;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tortemex.framework.util.Util;
import com.tortemex.threecomrades.engine.SharedDeviceOperator;
import com.tortemex.threecomrades.entity.UpDateConfig;
import com.tortemex.threecomrades.statistics.privately.VideoRecorder;
import com.tortemex.threecomrades.task.DownloadDataTask;
import com.tortemex.threecomrades.updateapp.UpDateManager;
import com.tortemex.threecomrades.utils.AlertUtils;
import com.tortemex.threecomrades.utils.AppUtil;
import com.tortemex.threecomrades.utils.LogHelper;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends HaveQuitToastFragmentActivity {

	/**
	 * One HandleUpDateInfo instance, created in onCreate and passed to every request.
	 */
	private DownloadDataTask.OnHandleResult onHandleResult;

	/**
	 * Holds at most one pending runnable, since every post is preceded by
	 * removeCallbacksAndMessages(null).
	 */
	private Handler delayedHandler;

	private float width;

	/**
	 * Stores the ignored version and the time the reminder was postponed.
	 */
	private SharedPreferences sp;
	
	private Bitmap splash_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("sharepreferences_key2", MODE_PRIVATE);
		LogHelper.d("SplashActivity+ oncreat");
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		delayedHandler = new Handler();
		onHandleResult = new HandleUpDateInfo();

		// The static play-time total starts at 0 on each splash creation.
		resetPlayAllTime();
		AppUtil.createSingleDeskShortCut(this);
		checkShortCut();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);


		SharedDeviceOperator.getInstance(this).startSearch();
	}

	/**
	 * The addition shortcut is removed when isInstallIfengVideoApp returns true and created when
	 * it returns false and none exists.
	 */
	private void checkShortCut() {
		if (UpDateManager.isInstallIfengVideoApp(this)) {
			if (AppUtil.hasAdditionShortcut(this)) {
				AppUtil.delAdditionShortcut(this);
			}
		} else {
			if (!AppUtil.hasAdditionShortcut(this)) {
				AppUtil.createSingleAdditionShortCut(this);
			}
		}
	}

	/**
	 * delayedTime is in milliseconds. It replaces a navigation still pending from an earlier request.
	 */
	private void delayedToMain(int delayedTime, Runnable runnable) {
		delayedHandler.removeCallbacksAndMessages(null);
		delayedHandler.postDelayed(runnable, delayedTime);
	}

	/**
	 * Requires upDateConfig to be non-null. With tips "T" and entries "a" and "b" the message
	 * becomes "T\n\na\nb": the tips, a blank line, then one entry per line.
	 */
	private void showUpdateDialog() {
		UpDateConfig uc = ThreeComradesApplication.getInstance().upDateConfig;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg = uc.updateTips + "\n";
		for (UpDateConfig.updateContent update : uc.updateContent) {
			msg += "\n" + update.updateDetial;
		}
		
		builder.setTitle("发现新版本 V" + uc.currentVersion)
				.setMessage(msg)
				.setPositiveButton("立即升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// After starting the install the app continues to MainActivity.
								UpDateManager
										.installThreeComradesApp(getApplicationContext());
								/**
								 * 因为不是强制升级
								 */
								goToMain();
							}
						})
						
				.setNegativeButton("忽略此版本",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {			
								// Stores this version as ignored; the handler skips the dialog
								// while the config's version equals it.
								sp.edit()
								.putString(
										"toshow_update_dialog",
										((ThreeComradesApplication) getApplicationContext()).upDateConfig.currentVersion)
								.commit();
								dialog.dismiss();
								goToMain();
							}
						})
		.setNeutralButton("以后提醒我", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Postpones the dialog; the handler shows it again only once more than 24
						// hours have passed since this time.
						sp.edit()
						.putLong("toshow_update_dialog_time",System.currentTimeMillis())
						.commit();
						dialog.dismiss();
						goToMain();
						
					}
				})
		// Back or a touch outside closes it and goes on to MainActivity, storing nothing.
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						goToMain();
					}
				})
		.setCancelable(true).show();
	}

	/**
	 * finish removes the splash so Back from MainActivity does not return to it.
	 */
	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void startDLNAService() {
		SharedDeviceOperator.getInstance(this).startSearch();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("splash");
		MobclickAgent.onResume(this);
		// Each onResume schedules one request 1000 ms later, in place of any request or navigation
		// still pending, so a quick pause and resume does not load or navigate twice.
		delayedHandler.removeCallbacksAndMessages(null);
		delayedHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				UpDateManager.loadUpDateInfo(SplashActivity.this,
						onHandleResult);

			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("splash");
		MobclickAgent.onPause(this);
	}

	private void resetPlayAllTime() {
		// Static total shared with VideoRecorder users.
		VideoRecorder.PLAY_TOTAL_TIME = 0;
	}


	class HandleUpDateInfo implements DownloadDataTask.OnHandleResult {
		@Override
		public void onHandleDateResult(String dataResult, String srcUrl) {
			// A result that arrives after the user left the splash is dropped.
			if (isFinishing()) return;
			// Warns with a toast when the connection is mobile data.
			if (Util.isNetAvailable(SplashActivity.this)
					&& Util.isMobile(SplashActivity.this)) {
				Toast.makeText(SplashActivity.this,
						getString(R.string.net_mobile), Toast.LENGTH_SHORT)
						.show();
			}
			LogHelper.d("dataresult" + dataResult);
			// An earlier parse is reused; only a missing config with a non-null reply is parsed.
			if (((ThreeComradesApplication) SplashActivity.this
					.getApplicationContext()).upDateConfig == null
					&& dataResult != null) {

				try {
					((ThreeComradesApplication) SplashActivity.this
							.getApplicationContext()).upDateConfig = new Gson()
					.fromJson(dataResult, UpDateConfig.class);
				} catch (JsonSyntaxException e) {
					// Malformed JSON follows the failure path; the return stops a second
					// navigation from being scheduled below.
					onRequestDateFail();
					return;
				}

			}

			LogHelper
					.d(String.valueOf(((ThreeComradesApplication) SplashActivity.this
							.getApplicationContext()).upDateConfig));

			if (Util.isNetAvailable(getApplicationContext())
					&& UpDateManager.isNeededUpdate(SplashActivity.this)) {

				UpDateConfig uc = ((ThreeComradesApplication) SplashActivity.this
						.getApplicationContext()).upDateConfig;
				String ignoreVersion = sp.getString(
						"toshow_update_dialog", "");
				// recordTime 0 means the reminder was never postponed; postponed 23 hours ago
				// gives 82,800,000 ms, not above 86,400,000, so the dialog is skipped.
				Long recordTime = sp.getLong("toshow_update_dialog_time",0);

				// remind again after one day unless this version was ignored
				if ((System.currentTimeMillis() - recordTime > (24 * 60 * 60 * 1000)
				|| recordTime == 0)	 && !ignoreVersion.equals(uc.currentVersion)) {
					// Returning leaves navigation to the dialog's buttons and cancel listener.
					showUpdateDialog();
					return;
				}
			}
			// No dialog needed, so MainActivity follows 1000 ms later.
			delayedToMain(1000, new Runnable() {

				@Override
				public void run() {
					goToMain();
				}
			});

		}

		@Override
		public void onRequestDateFail() {
			if (isFinishing()) return;
			Toast.makeText(SplashActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
					.show();
			delayedToMain(1000, new Runnable() {

				@Override
				public void run() {
					goToMain();
				}
			});
		}

		@Override
		public void onNetWorkInvilable(String srcUrl) {
			if (isFinishing()) return;
			// Both dialogs behave alike and differ only in their message: airplane mode without
			// network, or no network.
			if (AlertUtils.isAirModeOn(SplashActivity.this)
					&& !Util.isNetAvailable(SplashActivity.this)) {
				AlertUtils.showDialog(
						SplashActivity.this,
						-1,
						null,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The splash stays open; on returning from settings onResume
								// schedules a fresh request.
								startActivity(new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS));

								dialog.dismiss();

							}
						},
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								finish();
							}

						}, getString(R.string.net_useless_airmod),
						getString(R.string.setting_brief), "退出", false,
						new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Only the release of Back is handled; returning true stops the
								// dialog's own Back handling.
								if ((keyCode == KeyEvent.KEYCODE_BACK)
										&& (event.getAction() == KeyEvent.ACTION_UP)) {
									onKeyCodeBack(dialog);
									return true;
								}
								return false;
							}
						});
			} else {
				AlertUtils.showDialog(SplashActivity.this, -1, null,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS));

								dialog.dismiss();

							}
						},
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								// Exit finishes the splash without opening MainActivity.
								finish();
							}

						},
						getString(R.string.net_useless),
						getString(R.string.setting_brief), "退出", false,
						new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if ((keyCode == KeyEvent.KEYCODE_BACK)
										&& (event.getAction() == KeyEvent.ACTION_UP)) {
									onKeyCodeBack(dialog);
									return true;
								}
								return false;
							}
						});
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Nothing scheduled runs once the splash has gone.
		delayedHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
