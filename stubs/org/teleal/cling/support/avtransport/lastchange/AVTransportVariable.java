/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.lastchange.AVTransportVariable):
 * the AVTransport values a LastChange event can carry, of which the callers read the transport
 * state and the current track URI.
 */
package org.teleal.cling.support.avtransport.lastchange;

public abstract class AVTransportVariable<V> {

	private final V value;

	protected AVTransportVariable(V value) {
		this.value = value;
	}

	public V getValue() {
		return value;
	}

	public static class TransportState extends AVTransportVariable<org.teleal.cling.support.model.TransportState> {

		public TransportState(org.teleal.cling.support.model.TransportState value) {
			super(value);
		}
	}

	public static class CurrentTrackURI extends AVTransportVariable<String> {

		public CurrentTrackURI(String value) {
			super(value);
		}
	}
}
