/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.types.UnsignedIntegerFourBytes): an unsigned
 * 32-bit UPnP value such as an AVTransport instance id; equal when the values are.
 */
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {

	private final long value;

	public UnsignedIntegerFourBytes(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedIntegerFourBytes && value == ((UnsignedIntegerFourBytes) o).value;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(value).hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
