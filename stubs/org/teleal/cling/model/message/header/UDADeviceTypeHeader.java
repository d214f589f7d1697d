/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.message.header.UDADeviceTypeHeader): the search
 * target of a search for one device type.
 */
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.DeviceType;

public class UDADeviceTypeHeader {

	private final DeviceType value;

	public UDADeviceTypeHeader(DeviceType value) {
		this.value = value;
	}

	public DeviceType getValue() {
		return value;
	}
}
