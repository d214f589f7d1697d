/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.meta.LocalDevice): a device this app would offer
 * itself. The callers only name it in registry listener methods; the stand-in registry holds no
 * local device.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service... services) {
		super(identity, type, details, services);
	}
}
