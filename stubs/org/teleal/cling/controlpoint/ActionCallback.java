/*
 * Stand-in for Cling 1.x (org.teleal.cling.controlpoint.ActionCallback): one action to run through
 * ControlPoint.execute, with its named input values. The control point calls success, or failure
 * with the reason, on the thread that called execute.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class ActionCallback {

	final ActionInvocation invocation;

	protected ActionCallback(ActionInvocation invocation) {
		this.invocation = invocation;
	}

	public abstract void success(ActionInvocation invocation);

	/**
	 * operation is null when the device could not be reached; otherwise it carries the HTTP status
	 * of the device's error reply.
	 */
	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
