/*
 * Application object that holds process-wide state: a static self-reference set in onCreate,
 * display metrics, an untyped key/value map, the update config and a UPnP ControlPoint. onCreate
 * sets the instance and metrics first, then hands the metrics to PhoneConfig and
 * ImageLoader4nostra13, sets up analytics, and starts the shortcut and device-search services.
 * changeToBackGround and changeToForeground record statistics only while isFromHomeKey is true.
 * changeToForeground clears that flag, so each return from the background is counted once.
 */
package com.tortemex.threecomrades;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.tortemex.framework.image.ImageLoader4nostra13;
import com.tortemex.threecomrades.entity.UpDateConfig;
import com.tortemex.threecomrades.service.ShortCutService;
import com.tortemex.threecomrades.statistics.privately.PrivateStatisticsManager;
import com.tortemex.threecomrades.statistics.umeng.StatisticsManager;
import com.tortemex.threecomrades.updateapp.UpDateManager;
import com.tortemex.threecomrades.utils.PhoneConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.cybergarage.upnp.ControlPoint;

public class ThreeComradesApplication extends Application {
	public static final String PLAY_STREAM_MID = "play_stream_mid";
	public static final String EXECUTOR = "executor";

	public boolean isAppInForeground = true;

	public DisplayMetrics defaultMetrics;

	/**
	 * 全局保存的属性键值对
	 */
	private HashMap<Object, Object> attribute = new HashMap<Object, Object>();

	/**
	 * Returns null for a key that was never set. The map is a plain HashMap with no locking.
	 */
	public Object getAttribute(Object key) {
		return attribute.get(key);
	}

	public void setAttribute(Object key, Object value) {
		attribute.put(key, value);
	}

	public Long appStartTime;

	public boolean isFromHomeKey = false;// 判断是否从后台切换到前台

	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so getInstance is non-null from here on; before onCreate
		// runs it returns null.
		threeComradesApplication = this;
		// metrics must be filled before the next calls, which read its width, height and density;
		// defaultMetrics is just an empty DisplayMetrics.
		metrics = getResources().getDisplayMetrics();
		defaultMetrics = new DisplayMetrics();
		// 初始化程序所有的配置信息
		PhoneConfig.phoneConfigInit(this);
		// 初始化ImageLoader的配置信息
		ImageLoader4nostra13.initImageLoaderConfig(getApplicationContext(),
				metrics.widthPixels, metrics.heightPixels);
		// 设置全局变量
		PhoneConfig.initScreenParams(metrics.density);

		// 友盟统计
		// 是否统计页面
		MobclickAgent.openActivityDurationTrack(false);
		// #统计指令 初始化统计
		StatisticsManager.reSet();
		// 创建桌面快捷方式
		startService(new Intent(this, ShortCutService.class));
		// 开启设备搜索服务
		startService(new Intent("com.tortemex.threecomrades.search"));

	}

	/**
	 * 切换到后台
	 */
	public void changeToBackGround(MainActivity context) {
		// Nothing in this class sets isFromHomeKey to true, so quit is recorded only after another
		// caller has set it.
		if (isFromHomeKey) {
			// #统计指令
			StatisticsManager.getInstance().onAppQuit(context);
			// 记录退出状态
			PrivateStatisticsManager.recordAppQuit(context);
		}
	}

	/**
	 * 切换到前台，只在从后台进入的情况下重新统计
	 */
	public void changeToForeground(MainActivity context) {
		if (isFromHomeKey) {
			// Cleared before recording, so a second call records nothing until the flag is set
			// again.
			isFromHomeKey = false;
			// 记录启动状态
			PrivateStatisticsManager.recordAppStart(this);
			// #统计指令
			StatisticsManager.getInstance().onAppStart(context);
		}
	}

	public boolean isAppInForeground() {
		return isAppInForeground;
	}

	public DisplayMetrics getMetrics() {
		return metrics;
	}

	public void setMetrics(DisplayMetrics metrics) {
		this.metrics = metrics;
	}

	public UpDateConfig getUpDateConfig() {
		return upDateConfig;
	}

	public void setUpDateConfig(UpDateConfig upDateConfig) {
		this.upDateConfig = upDateConfig;
		// Storing a config also resets UpDateManager.upDatingConfig to false.
		UpDateManager.upDatingConfig = false;
	}

	public DisplayMetrics metrics;
	public UpDateConfig upDateConfig;

	private static ThreeComradesApplication threeComradesApplication;
	public int taskActivityNum;

	public static ThreeComradesApplication getInstance() {
		return threeComradesApplication;
	}
	
	public ControlPoint mControlPoint;

	public ControlPoint getControlPoint() {
		return mControlPoint;
	}

	public void setControlPoint(ControlPoint cp) {
		mControlPoint = cp;
	}
}
