/*
 * A small replacement, written for this project, for the UPnP library of package
 * org.cybergarage.upnp.device: told of every answer to an M-SEARCH.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
	void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
