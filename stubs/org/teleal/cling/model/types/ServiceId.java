/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.types.ServiceId): the id of a service within its
 * device, e.g. "urn:upnp-org:serviceId:AVTransport"; equal when the texts are.
 */
package org.teleal.cling.model.types;

public class ServiceId {

	private final String id;

	public ServiceId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceId && id.equals(((ServiceId) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
