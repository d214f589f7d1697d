/*
 * Wraps a Cling Device with optional string tags and takes its identity from the device's UDN, so
 * list lookups and removals in DeviceManager match by UDN alone, whatever tags or Device instance
 * an item carries.
 */
package com.velbeno.alpha.ningxia.dlna.tool;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UDN;

public class DeviceItem
{
	private String[] tags; 
	private UDN udn;
	private Device device;

	
	/**
	 * The device must be non-null because its UDN is read at once; tags stay null with this
	 * constructor.
	 */
	public DeviceItem(Device device)
	{
		this.udn = device.getIdentity().getUdn();
		this.device = device;
	}
	
	
	
	public DeviceItem(Device device, String ... tags)
	{
		this.udn = device.getIdentity().getUdn();
		this.device = device;
		this.tags = tags;
	}



	public Device getDevice()
	{
		return device;
	}


	/**
	 * Two items are equal when their UDNs match, even if their tags or Device objects differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
        	if (o == null || getClass() != o.getClass()) return false;

		DeviceItem that = (DeviceItem) o;
		return udn.equals(that.udn);
	}

	@Override
	public int hashCode() {
		return udn.hashCode();
	}

	@Override
	public String toString() {
		// Falls back to the display string when the friendly name is null.
		String name =
		device.getDetails().getFriendlyName() != null
		? device.getDetails().getFriendlyName()
		: device.getDisplayString();
		// Display a little star while the device is being loaded
		return device.isFullyHydrated() ? name : name + " *";
	}
}
