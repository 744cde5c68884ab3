/*
 * A small replacement, written for this project, for the UPnP library of package
 * org.cybergarage.upnp: a SOAP control action posted to a service's controlURL.
 */
package org.cybergarage.upnp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public class Action {
	private final Service service;
	private final String name;
	/** arguments in the order they were first set */
	private final Map<String, String> arguments = new LinkedHashMap<String, String>();

	Action(Service service, String name) {
		this.service = service;
		this.name = name;
	}

	public void setArgumentValue(String argName, String value) {
		arguments.put(argName, value);
	}

	/**
	 * Posts the action as a SOAP envelope (SOAPACTION "serviceType#name") to the service's
	 * controlURL; true when the device answers HTTP 200.
	 */
	public boolean postControlAction() {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
		body.append("<u:").append(name).append(" xmlns:u=\"").append(service.serviceType).append("\">");
		for (Map.Entry<String, String> arg : arguments.entrySet()) {
			body.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
					.append("</").append(arg.getKey()).append('>');
		}
		body.append("</u:").append(name).append("></s:Body></s:Envelope>");
		try {
			byte[] data = body.toString().getBytes("UTF-8");
			// 设备在局域网内，不走代理
			HttpURLConnection conn = (HttpURLConnection) service.controlURL.openConnection(Proxy.NO_PROXY);
			try {
				conn.setConnectTimeout(Device.TIMEOUT);
				conn.setReadTimeout(Device.TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(data.length);
				conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
				conn.setRequestProperty("SOAPACTION", "\"" + service.serviceType + "#" + name + "\"");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
