/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.types.DeviceType): a device type, namespace,
 * name and version, e.g. schemas-upnp-org MediaRenderer 1.
 */
package org.teleal.cling.model.types;

public class DeviceType {

	private final String namespace;

	private final String type;

	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	public String getDisplayString() {
		return type;
	}
}
