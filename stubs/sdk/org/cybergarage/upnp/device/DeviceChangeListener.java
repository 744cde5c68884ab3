/*
 * A small replacement, written for this project, for the UPnP library of package
 * org.cybergarage.upnp.device: told when the control point finds or forgets a device.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
	/** A device not known before answered a search. */
	void deviceAdded(Device dev);

	/** The control point stopped and forgot the device. */
	void deviceRemoved(Device dev);
}
