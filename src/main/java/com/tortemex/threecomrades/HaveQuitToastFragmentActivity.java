/*
 * Base activity for screens that exit on a second back press. In portrait, onKeyDown routes the
 * back key to onKeyCodeBack, which subclasses may override, and exitWithToastHint times the
 * presses. A confirmed exit dismisses any dialog passed in, finishes the activity, sets the quit
 * attribute on the application, stops the DLNA search if its service runs and stops UpdateService.
 */
package com.tortemex.threecomrades;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.tortemex.framework.util.Util;
import com.tortemex.threecomrades.engine.SharedDeviceOperator;
import com.tortemex.threecomrades.service.UpdateService;

/**
 * 两次按返回键退出程序的Activity基类
 */
public class HaveQuitToastFragmentActivity extends BaseFragmentActivity {

	/**
	 * 退出标示
	 */
	public static final String IS_QUIT_ACTIVITY = "quittabactivity";

	boolean isQuit;

	/**
	 * 需要用于退出程序事件
	 */
	private long startTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			int curOrientation = getResources().getConfiguration().orientation;
			// In landscape the back key returns false without calling super, so no exit logic
			// runs.
			if (curOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			} else {
				onKeyCodeBack();
				flag = true;
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	protected void onKeyCodeBack() { // 对back事件可以在子类中重新进行封装，
		exitWithToastHint(null);
	}

	protected void onKeyCodeBack(DialogInterface d) { // 对back事件可以在子类中重新进行封装，
		exitWithToastHint(d);

	}

	/**
	 * 通过两次Back实现退出程序，并且返回的是Toast形式
	 */
	protected void exitWithToastHint(DialogInterface d) {
		// startTime stays set after the first press, so each later press is timed from the last
		// hint: presses at 10000 and 11800 ms exit (1800 < 2500), while one at 13000 restarts the
		// window.
		if (startTime <= 0) {
			startTime = System.currentTimeMillis();
			showShortToast(getResources().getString(R.string.click_again_exit));
		} else {
			long endTime = System.currentTimeMillis();
			if (endTime - startTime < 2500) {

				isQuit = true;
				if (d != null) { // alert不为空，需要退出
					d.dismiss();
				}

				finish();
				getApp().setAttribute(
						HaveQuitToastFragmentActivity.IS_QUIT_ACTIVITY, true);
				stopDLNAService();
				stopService(new Intent(getApplicationContext(),
						UpdateService.class));

			} else {
				startTime = endTime;
				showLongToast(getResources().getString(
						R.string.click_again_exit));
			}
		}
	}

	/**
	 * 如果服务正在运行，则停止服务
	 */
	private void stopDLNAService() {
		// The service is found by its fully qualified class name; only the device search is told
		// to exit here.
		if (!Util.isServiceRun(this,
				"com.tortemex.threecomrades.service.DLNAService"))
			return;
		final SharedDeviceOperator searchManager = SharedDeviceOperator
				.getInstance(this);
		searchManager.exitSearch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
