/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.types.UDAServiceType): a service type of the
 * schemas-upnp-org namespace, e.g. "AVTransport"; equal when the names are.
 */
package org.teleal.cling.model.types;

public class UDAServiceType {

	private final String type;

	public UDAServiceType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDAServiceType && type.equals(((UDAServiceType) o).type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
