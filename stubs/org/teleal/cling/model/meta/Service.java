/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.meta.Service): one service of a device, known by
 * its type and id. ControlPoint runs actions and subscriptions on it.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;

public class Service {

	private final UDAServiceType serviceType;

	private final ServiceId serviceId;

	public Service(UDAServiceType serviceType, ServiceId serviceId) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
	}

	public UDAServiceType getServiceType() {
		return serviceType;
	}

	public ServiceId getServiceId() {
		return serviceId;
	}
}
