/*
 * Stand-in for Cling 1.x (org.teleal.cling.transport.Router): the network side of the UPnP stack.
 * Nothing is sent or received here; the control point only asks whether the network is on.
 */
package org.teleal.cling.transport;

public interface Router {

	boolean isEnabled();
}
