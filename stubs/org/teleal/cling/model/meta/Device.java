/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.meta.Device): a UPnP device with its identity,
 * type, details and services.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDAServiceType;

public abstract class Device {

	private final DeviceIdentity identity;

	private final DeviceType type;

	private final DeviceDetails details;

	private final Service[] services;

	protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service... services) {
		this.identity = identity;
		this.type = type;
		this.details = details;
		this.services = services;
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public String getDisplayString() {
		return type.getDisplayString() + " " + identity.getUdn();
	}

	/**
	 * The stand-in builds each device complete, with all its services.
	 */
	public boolean isFullyHydrated() {
		return true;
	}

	public Service findService(UDAServiceType serviceType) {
		for (Service service : services) {
			if (service.getServiceType().equals(serviceType)) {
				return service;
			}
		}
		return null;
	}
}
