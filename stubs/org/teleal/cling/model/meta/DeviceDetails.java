/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.meta.DeviceDetails): the description of a
 * device; the callers read its friendly name.
 */
package org.teleal.cling.model.meta;

public class DeviceDetails {

	private final String friendlyName;

	public DeviceDetails(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
