/*
 * A small replacement, written for this project, for the UPnP library of package
 * org.cybergarage.upnp.ssdp: one SSDP answer (an HTTP-like header block in a UDP datagram).
 */
package org.cybergarage.upnp.ssdp;

import java.net.DatagramPacket;
import java.nio.charset.Charset;

public class SSDPPacket {
	private final String data;

	public SSDPPacket(DatagramPacket packet) {
		data = new String(packet.getData(), packet.getOffset(), packet.getLength(),
				Charset.forName("ISO-8859-1"));
	}

	/** The LOCATION header (the device description's URL), or null when there is none. */
	public String getLocation() {
		for (String line : data.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION")) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}
}
