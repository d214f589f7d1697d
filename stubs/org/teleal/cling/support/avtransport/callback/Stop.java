/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.Stop): the AVTransport
 * action that stops playback. Subclasses get success or failure from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Stop extends ActionCallback {

	public Stop(UnsignedIntegerFourBytes instanceId, Service service) {
		super(new ActionInvocation(service, "Stop").setInput("InstanceID", instanceId));
	}
}
