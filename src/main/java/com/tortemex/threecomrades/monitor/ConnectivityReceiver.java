/*
 * Forwards the action string of each received broadcast to the listener given at construction. It
 * does no filtering itself, so the IntentFilter used at registration decides which broadcasts
 * arrive.
 */
package com.tortemex.threecomrades.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络连接变化广播，交给监听者处理
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	public interface ConnectivityChangeListener {
		void onConnectivityChange(String action);
	}

	private final ConnectivityChangeListener listener;

	public ConnectivityReceiver(ConnectivityChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.onConnectivityChange(intent.getAction());
	}
}
