/*
 * Lazily created singleton that tracks UPnP media-renderer devices, the selected device and the
 * current play list and index. addDevice and removeDevice keep only renderers, at most one per UDN
 * compared ignoring case. Removing the selected device also clears the selection. The search
 * methods send start, reset or stop intents to DLNAService, and the reset and exit paths also
 * empty the list.
 */
package com.tortemex.threecomrades.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortemex.threecomrades.entity.V6Program;
import com.tortemex.threecomrades.service.DLNAService;
import com.tortemex.threecomrades.utils.UpnpUtil;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class SharedDeviceOperator {
	private List<Device> devices;
	public List<V6Program> playList;
	public Activity activity;
	// 视频播放列表位置
	public int playIndex;
	private Device selectedDevice;
	private String tag = "@@@";
	private static SharedDeviceOperator sharedDeviceOperator;
	private static Context mContext;

	private String renderName;

	private SharedDeviceOperator(Context context) {
		mContext = context;
		devices = new ArrayList<Device>();
	}

	/**
	 * Only the first call's context is kept in the static mContext; contexts passed to later calls
	 * are ignored.
	 */
	public static SharedDeviceOperator getInstance(Context context) {
		if (sharedDeviceOperator == null) {
			synchronized (SharedDeviceOperator.class) {
				if (sharedDeviceOperator == null)
					sharedDeviceOperator = new SharedDeviceOperator(context);
			}
		}
		return sharedDeviceOperator;
	}

	public Device getSelectedDevice() {
		return selectedDevice;
	}

	/**
	 * Adds new device into Device list.
	 * 
	 * @param d
	 *            device instance.
	 */

	public synchronized void addDevice(Device d) {
		// Devices that are not media renderers, or whose UDN is already listed, are ignored.
		if (UpnpUtil.isMediaRenderDevice(d)) {
			int sz = devices.size();
			for (int i = 0; i < sz; i++) {
				String duidn = devices.get(i).getUDN();
				if (d.getUDN().equalsIgnoreCase(duidn))
					return;
			}
			devices.add(d);
		}
	}

	/**
	 * Removes device instance from Device list.
	 * 
	 * @param d
	 *            the device instance to delete.
	 */
	public synchronized void removeDevice(Device d) {
		if (UpnpUtil.isMediaRenderDevice(d)) {
			int sz = devices.size();
			for (int i = 0; i < sz; i++) {
				String duidn = devices.get(i).getUDN();
				if (d.getUDN().equalsIgnoreCase(duidn)) {
					// The method returns right after removing, so the loop never reads the shifted
					// indices or the stale size sz.
					Device removedDevice = devices.remove(i);
					boolean selected = false;
					if (selectedDevice != null)
						selected = selectedDevice.getUDN().equalsIgnoreCase(
								removedDevice.getUDN());
					if (selected)
						setSelectedDevice(null);
					return;
				}
			}

		}

	}

	/**
	 * 更换所选设备
	 */
	public synchronized void setSelectedDevice(Device d) {
		selectedDevice = d;
	}

	/**
	 * Returns the list itself, so additions made through it skip the renderer and UDN checks in
	 * addDevice.
	 */
	public synchronized List<Device> getDevices() {
		return devices;
	}

	public synchronized void setDevices(List<Device> vector) {
		// Replaces the list reference only; the selected device is left as it was.
		devices = vector;
	}

	public synchronized void clear() {
		devices.clear();
		selectedDevice = null;
	}

	public String getRenderName() {
		return renderName;
	}

	public void setRenderName(String renderName) {
		this.renderName = renderName;
	}

	public void startSearch() {
		Intent search = new Intent(mContext, DLNAService.class);
		search.setAction("com.tortemex.threecomrades.search");
		mContext.startService(search);
	}

	public void resetSearch() {
		Intent reset = new Intent(mContext, DLNAService.class);
		reset.setAction("com.tortemex.threecomrades.reset");
		mContext.startService(reset);
		// Sends the reset action, then empties the list and clears the selection.
		clear();
	}

	public void exitSearch() {
		Intent stopSearch = new Intent(mContext, DLNAService.class);
		stopSearch.setAction("com.tortemex.threecomrades.reset");
		// stopService stops DLNAService as a component; the reset action is not delivered to it
		// the way startService delivers it.
		mContext.stopService(stopSearch);
		clear();
	}
}
