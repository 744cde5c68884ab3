/*
 * Hosts a three-tab screen (program, more, about) whose fragments come from the layout and are
 * switched by hiding all three and showing one. Each tab click, real or from clickTab, goes
 * through onClick, which sets curPosition and the labels, pauses or resumes the ProgramFragment's
 * video, and writes the system accelerometer-rotation setting when auto-rotate was on. Touch and
 * key events can first be offered to one registered callback each. onCreate registers a receiver,
 * starts monitors, device search and the update-config load; onDestroy undoes these and ends the
 * process.
 */
package com.tortemex.threecomrades;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tortemex.framework.util.Util;
import com.tortemex.threecomrades.engine.SharedDeviceOperator;
import com.tortemex.threecomrades.entity.UpDateConfig;
import com.tortemex.threecomrades.fragment.ProgramFragment;
import com.tortemex.threecomrades.monitor.DownloadStateMonitor;
import com.tortemex.threecomrades.monitor.PackageChangeMonitor;
import com.tortemex.threecomrades.player.IfengVideoView;
import com.tortemex.threecomrades.statistics.privately.PrivateStatisticsManager;
import com.tortemex.threecomrades.statistics.privately.VideoRecorder;
import com.tortemex.threecomrades.statistics.umeng.StatisticsManager;
import com.tortemex.threecomrades.task.DownloadDataTask;
import com.tortemex.threecomrades.updateapp.UpDateManager;
import com.tortemex.threecomrades.utils.LogHelper;
import com.tortemex.threecomrades.utils.PhoneConfig;

/**
 * 主界面
 */
public class MainActivity extends HaveQuitToastFragmentActivity implements
		View.OnClickListener {

	/**
	 * dispatchTouchEvent offers events to this callback only while curPosition is 0; returning
	 * true consumes the event so super never receives it.
	 */
	public interface OnDispatchTouchEvent {
		boolean onHandleTouchEvent(MotionEvent ev);
	}

	/**
	 * Returning true consumes the key; false lets the activity's own handling run.
	 */
	public interface OnFragmentKeyDown {
		boolean onFragmentKeyDown(int keyCode, KeyEvent evt);
	}

	/**
	 * ProgramFragment pager page, saved in onPause and set back on the pager in onResume.
	 */
	public int currentItem = 0;

	/**
	 * Order is program, more, about, matching tab positions 0 to 2; index 0 is cast to
	 * ProgramFragment throughout, so it must stay first.
	 */
	public Fragment[] fragments;

	private TextView tabProgram, tabMore, tabAbout;

	/**
	 * Index of the selected tab, set in onClick and saved under "mainTab".
	 */
	public int curPosition;
	private FragmentManager fragmentManager;

	private LinearLayout tabLayout;
	private View dividerLine;
	private HomeKeyRecerver homeReceiver;

	private static final String DLNAServiceName = "com.tortemex.threecomrades.service.DLNAService";

	/**
	 * One listener per kind; a new setter call replaces the old one, and null means no
	 * interception.
	 */
	private OnFragmentKeyDown mOnFragmentKeyDown;

	private OnDispatchTouchEvent mOnDispatchTouchEvent;

	/**
	 * Whether system auto-rotate was on when last read; onClick writes the rotation setting only
	 * when this is true.
	 */
	boolean autoRotateOn = false;

	/**
	 * Device search starts only when Util.isServiceRun reports the named service is not running.
	 */
	private void checkDLNAService() {
		if (!Util.isServiceRun(this, DLNAServiceName)) {
			SharedDeviceOperator.getInstance(this).startSearch();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (null != mOnFragmentKeyDown
				&& mOnFragmentKeyDown.onFragmentKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On the more and about tabs the touch callback is bypassed entirely.
		if (0 != curPosition) {
			return super.dispatchTouchEvent(ev);
		} else if (null != mOnDispatchTouchEvent
				&& mOnDispatchTouchEvent.onHandleTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void setOnDispatchTouchEvent(
			OnDispatchTouchEvent onDispatchTouchEvent) {
		mOnDispatchTouchEvent = onDispatchTouchEvent;

	}

	public void setOnFragmentKeyDown(OnFragmentKeyDown onFragmentKeyDown) {
		mOnFragmentKeyDown = onFragmentKeyDown;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The rotation setting is read before any tab click can overwrite it.
		if (Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			autoRotateOn = false;
		} else {
			autoRotateOn = true;
		}
		LogHelper.d("MainActivity+oncreat");
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS; the receiver is unregistered in onDestroy.
		homeReceiver = new HomeKeyRecerver();
		registerReceiver(homeReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		ThreeComradesApplication.getInstance().appStartTime = System
				.currentTimeMillis();
		PrivateStatisticsManager.recordAppStart(this);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DownloadStateMonitor.init(new Handler());

		PackageChangeMonitor.init(this, new Handler());
		tabLayout = (LinearLayout) findViewById(R.id.main_rg);
		dividerLine = findViewById(R.id.main_line);
		// The divider is made focusable so replaceFragment can move focus onto it for tab 1.
		dividerLine.setFocusable(true);
		dividerLine.setFocusableInTouchMode(true);
		fragmentManager = getSupportFragmentManager();
		// The three fragments are declared in the layout and only looked up here, not created.
		Fragment programFragment = fragmentManager
				.findFragmentById(R.id.main_fragment_program);
		Fragment moreFragment = fragmentManager
				.findFragmentById(R.id.main_fragment_more);
		Fragment aboutFragment = fragmentManager
				.findFragmentById(R.id.main_fragment_about);
		fragments = new Fragment[] { programFragment, moreFragment, aboutFragment };
		tabProgram = (TextView) findViewById(R.id.main_rb_program);
		tabMore = (TextView) findViewById(R.id.main_rb_more);
		tabAbout = (TextView) findViewById(R.id.main_rb_about);
		tabProgram.setOnClickListener(this);
		tabMore.setOnClickListener(this);
		tabAbout.setOnClickListener(this);
		// On a fresh start the program tab is selected; after recreation onRestoreInstanceState
		// selects the saved tab instead.
		if (savedInstanceState == null)
			clickTab(0);

		checkDLNAService();
		checkUc();

		// When PhoneConfig.getUa() equals "m351" ignoring case, all three tab labels get text size
		// 16 sp.
		if (PhoneConfig.getUa().equalsIgnoreCase("m351")) {
			tabProgram.setTextSize(16);
			tabMore.setTextSize(16);
			tabAbout.setTextSize(16);

		}
	}

	/**
	 * Uses performClick so onClick runs its full switch; positions other than 0, 1 and 2 do
	 * nothing.
	 */
	void clickTab(int position) {
		switch (position) {
		case 0:
			tabProgram.performClick();
			break;
		case 1:
			tabMore.performClick();
			break;
		case 2:
			tabAbout.performClick();
			break;

		default:
			break;
		}
	}

	/**
	 * Requests update info only while the application holds no upDateConfig; a valid result is
	 * parsed with Gson into that shared field.
	 */
	void checkUc() {
		if (ThreeComradesApplication.getInstance().upDateConfig == null) {
			UpDateManager.loadUpDateInfo(this, new DownloadDataTask.OnHandleResult() {

				@Override
				public void onRequestDateFail() {

				}

				@Override
				public void onNetWorkInvilable(String srcUrl) {

				}

				@Override
				public void onHandleDateResult(String dataResult, String srcUrl) {
					// A result that arrives while the network is unavailable is dropped.
					if (Util.isNetAvailable(MainActivity.this)) {
						LogHelper.d("dataresult" + dataResult);
						// Null is checked again because the field may have been filled while the
						// request was in flight.
						if (((ThreeComradesApplication) MainActivity.this
								.getApplicationContext()).upDateConfig == null
								&& dataResult != null) {

							try {
								((ThreeComradesApplication) MainActivity.this
										.getApplicationContext()).upDateConfig = new Gson()
										.fromJson(dataResult,
												UpDateConfig.class);
							} catch (JsonSyntaxException e) {
								// Malformed JSON goes to the empty failure handler, leaving
								// upDateConfig null.
								onRequestDateFail();
							}

						}
					}

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the more and about tabs the setting holds the 0 this activity wrote, so autoRotateOn
		// keeps the value read on the program tab.
		if (curPosition == 0) {
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
				autoRotateOn = false;
			} else {
				autoRotateOn = true;
			}
		}
		((ProgramFragment) fragments[0]).viewPager.setCurrentItem(currentItem);
		if (!Util.isNetAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean hasSendQuit = false;

	@Override
	protected void onStart() {
		super.onStart();
		app.isAppInForeground = true;
		app.changeToForeground(this);
		hasSendQuit = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		app.isAppInForeground = false;
		// onStart reset hasSendQuit, so whichever branch runs first makes the only
		// changeToBackGround call for this stop.
		if (((ProgramFragment) fragments[0]).default_layout_info != null
				&& ((ProgramFragment) fragments[0]).default_layout_info
						.getVisibility() != View.GONE) {
			app.changeToBackGround(this);
			hasSendQuit = true;
		}
		if (!hasSendQuit) {
			app.changeToBackGround(this);
			hasSendQuit = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Remembers the pager page so onResume can put it back.
		currentItem = ((ProgramFragment) fragments[0]).viewPager
				.getCurrentItem();
	}

	/**
	 * Hiding all three and showing one in a single transaction leaves exactly the chosen fragment
	 * visible; the change is then reported to statistics.
	 */
	private void replaceFragment(int position) {
		getSupportFragmentManager().beginTransaction()
				.hide(fragments[0])
				.hide(fragments[1])
				.hide(fragments[2])
				.show(fragments[position]).commit();
		
		StatisticsManager.getInstance().onMainFragmentChanged(position, this);
		if (position == 1)
			dividerLine.requestFocus();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Puts the pager back on its first page when currentItem is nonzero, then reselects the
		// saved tab through a click.
		if (currentItem != 0)
			((ProgramFragment) fragments[0]).viewPager.setCurrentItem(0);
		clickTab(savedInstanceState.getInt("mainTab"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mainTab", curPosition);
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onDestroy() {
		// Teardown runs in order and ends by killing this process, so no code after killProcess
		// runs.
		super.onDestroy();

		StatisticsManager.getInstance().onAppQuitWithKillProcess(this);
		PrivateStatisticsManager.recordAppQuit(this);
		unregisterReceiver(homeReceiver);// 反注册广播接收器
		DownloadStateMonitor.unInitialize();
		if (Util.isServiceRun(this, DLNAServiceName))
			SharedDeviceOperator.getInstance(this).exitSearch();

		/**
		 * 一定要调用reset
		 */
		StatisticsManager.reSet();

		int pid = android.os.Process.myPid();
		
		android.os.Process.killProcess(pid);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the tab bar and divider; any other orientation shows them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tabLayout.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
		} else {
			tabLayout.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		IfengVideoView videoView = ((ProgramFragment) fragments[0]).ifengVideoView;

		// Leaving the program tab with a recorder whose pauseStartTime is nonzero records total
		// play time for the current program up to now, then installs a fresh recorder marked
		// unsuccessful.
		if (v.getId() != R.id.main_rb_program) {
			VideoRecorder videoRecorder = ((ProgramFragment) fragments[0]).videoRecorder;
			if (null != videoRecorder && 0 !=videoRecorder.pauseStartTime ) {
				videoRecorder.initVrDateSet(
						((ProgramFragment) fragments[0]).getCurPlayProgram(),
						System.currentTimeMillis());
				PrivateStatisticsManager.recordToalPlayTime(this, videoRecorder);
				((ProgramFragment) fragments[0]).videoRecorder = new VideoRecorder();
				((ProgramFragment) fragments[0]).videoRecorder.setSuccess(false);
			}
		}
		switch (v.getId()) {
		case R.id.main_rb_program: {
			// The selected tab's label is wrapped in middle dots; if the program tab already shows
			// that label, the whole block is skipped.
			if (!tabProgram.getText().equals("·节目·")) {
				((ProgramFragment) fragments[0]).protraitMediaController
						.banShow();
				// Writes 1 back only if auto-rotate was on, undoing the 0 written when another tab
				// was chosen.
				if (autoRotateOn) {
					Settings.System.putInt(getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION, 1);
				}

				curPosition = 0;
				replaceFragment(0);

				tabProgram.setText("·节目·");
			
				tabProgram.setTextColor(getResources().getColor(
						R.color.text_color_on));
			
				tabMore.setText("更多");
			
				tabMore.setTextColor(getResources().getColor(
						R.color.text_color_off));

				tabAbout.setText("关于");
			
				tabAbout.setTextColor(getResources().getColor(
						R.color.text_color_off));

				// Resumes playback if the video is not already playing.
				if (!videoView.isPlaying())
					videoView.pauseResume();
			}
			break;
		}
		case R.id.main_rb_more: {
		
			curPosition = 1;
			replaceFragment(1);
			((ProgramFragment) fragments[0]).protraitMediaController
					.hideAndForbiddenShow();
			// While on this tab the device stops auto-rotating, but only when the user had it
			// switched on.
			if (autoRotateOn) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
			}
			tabMore.setText("·更多·");
		
			tabMore.setTextColor(getResources().getColor(
					R.color.text_color_on));
			tabProgram.setText("节目");
		
			tabProgram.setTextColor(getResources().getColor(
					R.color.text_color_off));

			tabAbout.setText("关于");
		
			tabAbout.setTextColor(getResources().getColor(
					R.color.text_color_off));
			// A video in playback is paused; one still preparing has the preparation cancelled.
			if (null != videoView) {

				if (videoView.isInPlaybackState())
					videoView.stateLessPause();
				else
					videoView.cancelPreparing();

			}
			break;
		}
		case R.id.main_rb_about: {

			curPosition = 2;
			replaceFragment(2);
			((ProgramFragment) fragments[0]).protraitMediaController
					.hideAndForbiddenShow();
			if (autoRotateOn) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
			}
			tabAbout.setText("·关于·");
		
			tabAbout.setTextColor(getResources().getColor(
					R.color.text_color_on));
			tabMore.setText("更多");
		
			tabMore.setTextColor(getResources().getColor(
					R.color.text_color_off));
			tabProgram.setText("节目");
		
			tabProgram.setTextColor(getResources().getColor(
					R.color.text_color_off));

			if (null != videoView) {

				if (videoView.isInPlaybackState())
					videoView.stateLessPause();
				else
					videoView.cancelPreparing();

			}
			break;
		}
		}
	}
}
