/*
 * Base activity for subclasses that shares setup, delivery of task results, exit by swipe and
 * screen-state tracking. onCreate registers the instance with ActivityHolder, opens private
 * preferences, records the screen size, creates the message handler, increments the application's
 * activity count and registers a screen on/off receiver. onDestroy undoes the holder entry, the
 * count and the receiver. Background work reports through sendMessage, whose Message
 * MessageHandler hands back to handleMessage and, for exception results, to handleException. A
 * subclass that calls enableExitWithSlip can be closed by a rightward fling.
 */
package com.tortemex.threecomrades;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tortemex.framework.IMessageSender;
import com.tortemex.framework.ResultObject;
import com.tortemex.framework.exception.NetWorkInvilableException;
import com.tortemex.framework.exception.RequestDataFailException;
import com.tortemex.framework.util.LogUtil;
import com.tortemex.threecomrades.utils.ActivityHolder;
import com.tortemex.threecomrades.utils.AlertUtils;
import com.tortemex.threecomrades.utils.PhoneConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity implements
		IMessageSender {

	public static final int LOAD_NUM = 20;

	/**
	 * Assigned in onCreate; the activity count and the getters depend on it, so nothing may use it
	 * before onCreate runs.
	 */
	protected ThreeComradesApplication app;
	
	protected SharedPreferences prefferences;

	private MessageHandler messageHandler;

	public int screenW, screenH;

	private final String TAG = "BaseFragmentActivity";

	public final String APP_START_TIME = "app_start_time";

	public final String video_start_time = "video_start_time";

	private ScreenActionReceiver screenActionReceiver;
	/**
	 * Static, so every live instance's ScreenActionReceiver writes this same flag; it starts false
	 * and keeps its last value after the receivers are unregistered.
	 */
	public static boolean isScreenOff = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ThreeComradesApplication) getApplication();
		
		ActivityHolder.getInstance().addActivity(this);// 为了方便关闭所有的activity

		prefferences = getSharedPreferences("sharepreferences_key2", MODE_PRIVATE);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenW = metric.widthPixels;
		screenH = metric.heightPixels;

		messageHandler = new MessageHandler(this);

		// Counts instances between onCreate and onDestroy across all subclasses; it must come
		// after app is assigned.
		app.taskActivityNum++;
		appStaticAttrInit();

		screenActionReceiver = new ScreenActionReceiver();
		registScreenActionReceiver(screenActionReceiver);
	}

	/**
	 * Re-reads the metrics only for density; width and height come from the fields already filled
	 * in onCreate.
	 */
	protected void appStaticAttrInit() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		PhoneConfig.initScreenParams(metric.density, screenW, screenH);
	}

	protected Handler getHandler() {
		return messageHandler;
	}

	/**
	 * Runs on the handler's thread for each sendMessage call; for the two result types only the
	 * first element of getResultObj() is checked, and a Throwable there goes to handleException.
	 */
	protected void handleMessage(int type, ResultObject obj) {
		LogUtil.d("TASK", "BaseFragmentActivity " + type
				+ "[resultTag]=" + obj.getResultTag() + "[taskType=]"
				+ obj.getTaskType());

		// 2003 / 2008: task results that may carry an exception
		if ((type == 2003 || type == 2008) && obj != null) {
			Object resultObj = obj.getResultObj()[0];
			if (resultObj instanceof Throwable) {
				handleException((Throwable) resultObj);
			}
		}
	}



	/**
	 * Subclasses override this; here every exception class reaches the same log call.
	 */
	protected void handleException(Throwable ter) {
		// if need catch the special excepitons, can rewrite the method below
		if (ter instanceof RequestDataFailException) {

		} else if (ter instanceof NetWorkInvilableException) {

		} else {

		}
		LogUtil.showLog("handleException", ter);
	}

	/**
	 * messageHandler is created on the main thread in onCreate, so callers on worker threads get
	 * handleMessage on the main thread; paramObject must be a ResultObject or null because
	 * MessageHandler casts it.
	 */
	@Override
	public void sendMessage(int what, Object paramObject) {
		Message msg = new Message();
		msg.obj = paramObject;
		msg.what = what;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Holds the activity weakly so queued messages don't keep a finished activity alive; once it
	 * is collected, messages are dropped.
	 */
	private static class MessageHandler extends Handler {

		private WeakReference<Context> mContext;

		public MessageHandler(Context c) {
			mContext = new WeakReference<Context>(c);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragmentActivity ctx = (BaseFragmentActivity) mContext.get();
			if (ctx != null) {
				ctx.handleMessage(msg.what, (ResultObject) msg.obj);
			}
		};
	};

	protected void showShortToast(CharSequence content) {
		AlertUtils.showToast(this, content, Toast.LENGTH_SHORT);
	}

	protected void showLongToast(CharSequence content) {
		AlertUtils.showToast(this, content, Toast.LENGTH_LONG);
	}

	private String getHoleExceptionMessage(Throwable ex) {
		StackTraceElement[] obs = ex.getStackTrace();
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement ob : obs) {
			sb.append(ob.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	private HomeKeyRecerver homeReceiver;

	/**
	 * onReceive ignores the action and extras and changes the flags only while isAppInForeground
	 * is true, so repeated broadcasts do nothing until that flag is true again.
	 */
	public static class HomeKeyRecerver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey"; // home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			ThreeComradesApplication  app = (ThreeComradesApplication ) context
					.getApplicationContext();
			if (app.isAppInForeground) {
				app.isFromHomeKey = true;
				app.isAppInForeground = false;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ActivityHolder.getInstance().removeActivity(this);// 为了方便关闭所有的activity

		super.onDestroy();
		app.taskActivityNum--;
		unRegistScreenActionReceiver();
	}

	/**
	 * 检查Activity是否在栈顶
	 * 
	 * @param context
	 * @param activityName
	 *            传入要检查的Activity,须包含包名，即使用getName（）
	 */
	public boolean isActivityOnForeground(Context context, String activityName) {
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		// Only the most recent task is fetched; the result is true when its top activity's class
		// name equals activityName, and false when no task comes back.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			String name = tasksInfo.get(0).topActivity.getClassName();
			if (activityName.equals(name)) {
				isOnForeground = true;
			}
		}
		return isOnForeground;
	}

	/**
	 * 获取对于手势的相应事件
	 */
	protected GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	/**
	 * 滑动退出用的手势检测器，由 enableExitWithSlip() 创建
	 */
	GestureDetector mGestureDetector;

	/**
	 * Until this runs, mGestureDetector is null, and onTouchEvent and addOnSlipExitEvent fall back
	 * to default handling.
	 */
	protected void enableExitWithSlip() {

		mGestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent arg0) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent arg0) {

					}

					@Override
					public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
							float arg2, float arg3) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent arg0) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						boolean isFlag = false;
						// Velocity is in pixels per second, so velocityX 800 with velocityY -300
						// finishes the activity, while 20 with 40, or any leftward fling, does
						// not.
						if (velocityX > 15 // 向右滑动
								&& Math.abs(velocityX) > Math.abs(velocityY)) { // X
							// 方向的速度大于Y方向
							finish();
							isFlag = true;
						}
						return isFlag;
					}

					@Override
					public boolean onDown(MotionEvent arg0) {
						return false;
					}

				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean isOnTouchEvent = false;
		if (mGestureDetector != null) {
			isOnTouchEvent = mGestureDetector.onTouchEvent(event);
		}
		// True only when onFling finished the activity; the event is then consumed.
		if (isOnTouchEvent) {
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Lets a child view that would otherwise take the touches feed them to the same detector; with
	 * no detector the listener returns false and the view handles the touch.
	 */
	protected void addOnSlipExitEvent(final View v) {
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean flag = false;
				GestureDetector detector = getGestureDetector();
				if (detector != null) {
					flag = detector.onTouchEvent(event);
				}
				return flag;
			}
		});
	}

	public int getScreenW() {
		return screenW;
	}

	public int getScreenH() {
		return screenH;
	}

	public ThreeComradesApplication getApp() {
		return app;
	}

	public SharedPreferences getPrefferences() {
		return prefferences;
	}

	private void registScreenActionReceiver(
			ScreenActionReceiver screenActionReceiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenActionReceiver, filter);
	}

	private void unRegistScreenActionReceiver() {
		if (screenActionReceiver != null) {
			unregisterReceiver(screenActionReceiver);
		}
	}

	public class ScreenActionReceiver extends BroadcastReceiver {
		private String TAG = "ScreenActionReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {// 开屏,不锁屏
				LogUtil.d(TAG, "屏幕解锁广播...");
				isScreenOff = false;
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {// 锁屏
				LogUtil.d(TAG, "屏幕加锁广播...");
				isScreenOff = true;
			}
		}
	}
}
