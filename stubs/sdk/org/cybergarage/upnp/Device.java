/*
 * A small replacement, written for this project, for the UPnP library of package
 * org.cybergarage.upnp: a root device, read from the description document at its LOCATION.
 */
package org.cybergarage.upnp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Device {
	/** connect and read timeout of the requests to devices, ms */
	static final int TIMEOUT = 5000;

	private final String deviceType;
	private final String friendlyName;
	private final String udn;
	private final List<Service> services = new ArrayList<Service>();

	/**
	 * Fetches the description at location and reads the root device: deviceType, friendlyName,
	 * UDN and each service's serviceType and controlURL (resolved against URLBase, else against
	 * location).
	 */
	Device(URL location) throws Exception {
		Element root;
		// 设备在局域网内，不走代理
		HttpURLConnection conn = (HttpURLConnection) location.openConnection(Proxy.NO_PROXY);
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement();
			in.close();
		} finally {
			conn.disconnect();
		}
		String urlBase = text(root, "URLBase");
		URL base = urlBase.length() > 0 ? new URL(urlBase) : location;
		Element device = child(root, "device");
		if (device == null) {
			throw new IOException("no device in " + location);
		}
		deviceType = text(device, "deviceType");
		friendlyName = text(device, "friendlyName");
		udn = text(device, "UDN");
		Element serviceList = child(device, "serviceList");
		if (serviceList != null) {
			for (Node n = serviceList.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "service".equals(localName(n))) {
					Element service = (Element) n;
					services.add(new Service(text(service, "serviceType"),
							new URL(base, text(service, "controlURL"))));
				}
			}
		}
	}

	public String getUDN() {
		return udn;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	/** The service of that serviceType, or null when the device has none. */
	public Service getService(String serviceType) {
		for (Service service : services) {
			if (service.serviceType.equals(serviceType)) {
				return service;
			}
		}
		return null;
	}

	private static String localName(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	/** The first child element of parent with that (unprefixed) name, or null. */
	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(localName(n))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The trimmed text of that child element, "" when it is missing. */
	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}
}
