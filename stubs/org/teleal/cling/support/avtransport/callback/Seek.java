/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.Seek): the AVTransport
 * action that moves playback to a time "hh:mm:ss" of the track. Subclasses get success or failure
 * from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Seek extends ActionCallback {

	public Seek(UnsignedIntegerFourBytes instanceId, Service service, String relativeTimeTarget) {
		super(new ActionInvocation(service, "Seek").setInput("InstanceID", instanceId)
				.setInput("Target", relativeTimeTarget));
	}
}
