/*
 * Runs a UPnP ControlPoint inside a background service and hands device add and remove events from
 * it to the shared SharedDeviceOperator. Start commands with the search action start or wake a
 * ControlCenterThread built around the same ControlPoint, and the reset action resets that thread.
 * Connectivity broadcasts are debounced through a Handler: each broadcast cancels the pending
 * NETWORK_CHANGE message and posts a new one 500 ms later. When that message runs, it starts
 * search if the network is up and resets it if not. The ControlPoint is also published on the
 * application object for other code and cleared in onDestroy.
 */
package com.tortemex.threecomrades.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tortemex.framework.util.LogUtil;
import com.tortemex.framework.util.Util;
import com.tortemex.threecomrades.ThreeComradesApplication;
import com.tortemex.threecomrades.engine.ControlCenterThread;
import com.tortemex.threecomrades.engine.SharedDeviceOperator;
import com.tortemex.threecomrades.utils.LogHelper;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class DLNAService extends Service implements DeviceChangeListener {
	private final static int NETWORK_CHANGE = 1000;
	private String tag = "@@@";

	private SharedDeviceOperator mSharedDeviceOperator = null;
	private NetworkStatusChangeBR mNetworkStatusChangeBR = null;
	private ControlCenterThread mControlCenterThread = null;
	private Handler mHandler = null;
	private ControlPoint mControlPoint;
	/**
	 * Stays true only until the first connectivity broadcast arrives, so that broadcast is
	 * skipped.
	 */
	private boolean firstReceiveNetworkChangeBR = true;
	public static final String SEARCH_DEVICES = "com.tortemex.threecomrades.search";

	public static final String RESET_SEARCH_DEVICES = "com.tortemex.threecomrades.reset";

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or action is ignored, so only the two action constants below have any
		// effect.
		if (null != intent && null != intent.getAction()) {
			String action = intent.getAction();

			// Every start command with an action sets the thread's count to 0 before branching,
			// including actions other than the two known ones.
			if(mControlCenterThread != null)mControlCenterThread.setCount(0);
			if (SEARCH_DEVICES.equals(action)) {
				LogUtil.e(tag, "start dlna service success");
				startEngine();

			} else if (RESET_SEARCH_DEVICES.equals(action)) {
				LogUtil.e(tag, "reset dlna service");
				restartEngine();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unInit();
		super.onDestroy();
	}

	private void init() {
		LogHelper.d("init");
		mSharedDeviceOperator = SharedDeviceOperator.getInstance(DLNAService.this);
		// One ControlPoint per service instance; the same object is passed to the thread, the
		// application and the listeners below.
		mControlPoint = new ControlPoint();
		ThreeComradesApplication.getInstance().setControlPoint(mControlPoint);
		mControlPoint.addDeviceChangeListener(this);
		mControlPoint.addSearchResponseListener(new SearchResponseListener() {

			@Override
			public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {

			}
		});
		// Created here but not started; the first SEARCH_DEVICES command starts it through
		// awakeWorkThread.
		mControlCenterThread = new ControlCenterThread(this, mControlPoint);
		// A no-argument Handler binds to the looper of the thread running onCreate, so
		// NETWORK_CHANGE is handled on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NETWORK_CHANGE:
					LogUtil.e(tag, "network change restart");
					// Network state is checked again at delivery time, which can differ from the
					// state when the broadcast arrived.
					if (Util.isNetAvailable(getApplicationContext())) {
						mSharedDeviceOperator.startSearch();
					} else {
						mSharedDeviceOperator.resetSearch();
					}
					break;
				default:
					break;
				}
			}
		};
		// Registered last, because the receiver path uses mHandler and mSharedDeviceOperator set
		// above.
		registerNetworkStatusBR();
	}

	private void unInit() {
		unRegisterNetworkStatusBR();
		ThreeComradesApplication.getInstance().setControlPoint(null);
		mControlCenterThread.exit();
	}

	public boolean startEngine() {
		awakeWorkThread();
		return true;
	}

	public boolean stopEngine() {
		exitWorkThread();
		return true;
	}

	public boolean restartEngine() {
		LogUtil.e(tag, "thread reset...");
		mControlCenterThread.reset();
		return true;
	}

	/**
	 * Called by the ControlPoint, because init added this service as its device change listener.
	 */
	public void deviceAdded(Device dev) {
		LogUtil.e(tag, "add one");
		mSharedDeviceOperator.addDevice(dev);
	}

	public void deviceRemoved(Device dev) {
		mSharedDeviceOperator.removeDevice(dev);
	}

	private void awakeWorkThread() {
		// Starts the thread on the first call and only wakes it on later calls.
		if (mControlCenterThread.isAlive()) {
			mControlCenterThread.awakeThread();
		} else {
			mControlCenterThread.start();
		}
	}

	/**
	 * Polls every 100 ms until the thread has ended, blocking the caller, and then drops the
	 * reference.
	 */
	private void exitWorkThread() {
		if (null == mControlCenterThread || false == mControlCenterThread.isAlive()) {
			return;
		}
		long start = 0, end = 0;
		mControlCenterThread.exit();
		start = System.currentTimeMillis();
		while (true == mControlCenterThread.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		end = System.currentTimeMillis();
		mControlCenterThread = null;

	}

	private void registerNetworkStatusBR() {
		if (mNetworkStatusChangeBR == null) {
			mNetworkStatusChangeBR = new NetworkStatusChangeBR();
			this.registerReceiver(mNetworkStatusChangeBR, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private void unRegisterNetworkStatusBR() {
		if (null != mNetworkStatusChangeBR) {
			this.unregisterReceiver(mNetworkStatusChangeBR);
		}
	}

	private void sendNetworkChangeMessage() {
		// the first broadcast is the sticky one delivered on registration
		if (firstReceiveNetworkChangeBR) {
			firstReceiveNetworkChangeBR = false;
			return;
		}
		// Debounce: broadcasts arriving 200 ms apart cancel each other's message, so only one
		// NETWORK_CHANGE runs, 500 ms after the last.
		mHandler.removeMessages(NETWORK_CHANGE);
		if (Util.isNetAvailable(getApplicationContext())) {
			LogUtil.e(tag, "network connected");
			// When connected, the current search is exited right away, and the delayed message
			// then calls startSearch.
			mSharedDeviceOperator.exitSearch();
		}
		mHandler.sendEmptyMessageDelayed(NETWORK_CHANGE, 500);
	}

	private class NetworkStatusChangeBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				return;
			}
			String action = intent.getAction();
			if (null == action) {
				return;
			}
			if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				sendNetworkChangeMessage();
			}
		}

	}

}
