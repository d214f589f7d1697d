/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.model.TransportInfo): the answer to
 * GetTransportInfo.
 */
package org.teleal.cling.support.model;

public class TransportInfo {

	private final TransportState currentTransportState;

	public TransportInfo(TransportState currentTransportState) {
		this.currentTransportState = currentTransportState;
	}

	public TransportState getCurrentTransportState() {
		return currentTransportState;
	}
}
