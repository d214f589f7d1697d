/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.types.UDN): a device's unique name,
 * "uuid:<identifier>"; two UDNs with the same identifier are equal.
 */
package org.teleal.cling.model.types;

public class UDN {

	private final String identifier;

	public UDN(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && identifier.equals(((UDN) o).identifier);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}

	@Override
	public String toString() {
		return "uuid:" + identifier;
	}
}
