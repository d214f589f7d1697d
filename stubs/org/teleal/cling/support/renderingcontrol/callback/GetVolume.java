/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.renderingcontrol.callback.GetVolume): the
 * RenderingControl action that asks for the volume. Subclasses get the answer in received, or
 * failure, from ControlPoint.execute.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetVolume extends ActionCallback {

	public GetVolume(UnsignedIntegerFourBytes instanceId, Service service) {
		super(new ActionInvocation(service, "GetVolume").setInput("InstanceID", instanceId));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, (Integer) invocation.getOutput("CurrentVolume"));
	}

	public abstract void received(ActionInvocation invocation, int currentVolume);
}
