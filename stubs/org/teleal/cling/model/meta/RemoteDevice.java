/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.meta.RemoteDevice): a device found by a search,
 * here the stand-in media renderer.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {

	public RemoteDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service... services) {
		super(identity, type, details, services);
	}
}
