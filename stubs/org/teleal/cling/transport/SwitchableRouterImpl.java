/*
 * Stand-in for Cling 1.x (org.teleal.cling.transport.SwitchableRouterImpl): a router that can be
 * switched off and on. While it is off, searches find nothing and actions fail.
 */
package org.teleal.cling.transport;

public class SwitchableRouterImpl implements Router {

	private volatile boolean enabled = true;

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Callers catch this around enable and disable. The stand-in's switch takes no lock, so it is
	 * never thrown.
	 */
	public static class RouterLockAcquisitionException extends RuntimeException {
	}
}
