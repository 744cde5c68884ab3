/*
 * A small replacement, written for this project, for the UPnP library of package
 * org.cybergarage.upnp: an SSDP control point that searches for media renderers.
 */
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * search() sends an M-SEARCH to the address in the system property upnp.ssdp.address
 * (host:port, default the SSDP multicast group 239.255.255.250:1900), reads the unicast answers
 * for SEARCH_WINDOW ms, then fetches the description of each LOCATION not seen before and
 * reports the device to the DeviceChangeListeners.
 */
public class ControlPoint {
	private static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";
	private static final String DEFAULT_SSDP_ADDRESS = "239.255.255.250:1900";
	private static final int SEARCH_WINDOW = 2000;

	private final List<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
	private final List<SearchResponseListener> searchResponseListeners = new CopyOnWriteArrayList<SearchResponseListener>();
	/** found devices by the LOCATION of their description */
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private DatagramSocket socket;

	public void addDeviceChangeListener(DeviceChangeListener listener) {
		deviceChangeListeners.add(listener);
	}

	public void addSearchResponseListener(SearchResponseListener listener) {
		searchResponseListeners.add(listener);
	}

	/** Opens the socket searches are sent from; false when it can't be opened. */
	public synchronized boolean start() {
		if (socket == null) {
			try {
				socket = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/** Closes the socket and forgets the devices, telling the listeners each one is removed. */
	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		List<Device> removed = new ArrayList<Device>(devices.values());
		devices.clear();
		for (Device device : removed) {
			for (DeviceChangeListener listener : deviceChangeListeners) {
				listener.deviceRemoved(device);
			}
		}
	}

	/** One search round; blocks for SEARCH_WINDOW ms plus the description fetches. Needs start(). */
	public synchronized void search() {
		if (socket == null) {
			return;
		}
		List<SSDPPacket> responses = new ArrayList<SSDPPacket>();
		try {
			String address = System.getProperty("upnp.ssdp.address", DEFAULT_SSDP_ADDRESS);
			int colon = address.lastIndexOf(':');
			InetSocketAddress target = new InetSocketAddress(address.substring(0, colon),
					Integer.parseInt(address.substring(colon + 1)));
			byte[] request = ("M-SEARCH * HTTP/1.1\r\n" + "HOST: " + address + "\r\n"
					+ "MAN: \"ssdp:discover\"\r\n" + "MX: 1\r\n" + "ST: " + SEARCH_TARGET + "\r\n\r\n")
					.getBytes("ISO-8859-1");
			socket.send(new DatagramPacket(request, request.length, target));
			long end = System.currentTimeMillis() + SEARCH_WINDOW;
			byte[] buffer = new byte[4096];
			for (long left = SEARCH_WINDOW; left > 0; left = end - System.currentTimeMillis()) {
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				SSDPPacket response = new SSDPPacket(packet);
				responses.add(response);
				for (SearchResponseListener listener : searchResponseListeners) {
					listener.deviceSearchResponseReceived(response);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (SSDPPacket response : responses) {
			String location = response.getLocation();
			if (location == null || devices.containsKey(location)) {
				continue;
			}
			Device device;
			try {
				device = new Device(new URL(location));
			} catch (Exception e) {
				// 描述文档取不到或读不了的设备跳过，下一轮再试
				e.printStackTrace();
				continue;
			}
			devices.put(location, device);
			for (DeviceChangeListener listener : deviceChangeListeners) {
				listener.deviceAdded(device);
			}
		}
	}
}
