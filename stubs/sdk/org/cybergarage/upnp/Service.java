/*
 * A small replacement, written for this project, for the UPnP library of package
 * org.cybergarage.upnp: a service of a device, as its description names it.
 */
package org.cybergarage.upnp;

import java.net.URL;

public class Service {
	final String serviceType;
	/** controlURL, already resolved against the description's URLBase or location */
	final URL controlURL;

	Service(String serviceType, URL controlURL) {
		this.serviceType = serviceType;
		this.controlURL = controlURL;
	}

	/** An action of this service by name (the service's SCPD is not read). */
	public Action getAction(String name) {
		return new Action(this, name);
	}
}
