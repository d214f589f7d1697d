/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.Play): the AVTransport
 * action that starts playback. Subclasses get success or failure from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Play extends ActionCallback {

	public Play(UnsignedIntegerFourBytes instanceId, Service service) {
		super(new ActionInvocation(service, "Play").setInput("InstanceID", instanceId));
	}
}
