/*
 * Picks out media renderer devices by comparing the device type with the MediaRenderer:1 URN,
 * ignoring case. A null device gives false.
 */
package com.tortemex.threecomrades.utils;

import org.cybergarage.upnp.Device;

public class UpnpUtil {

	private static final String MEDIA_RENDER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

	/**
	 * 是否为媒体渲染设备（DMR）
	 */
	public static boolean isMediaRenderDevice(Device device) {
		return device != null && MEDIA_RENDER_TYPE.equalsIgnoreCase(device.getDeviceType());
	}
}
