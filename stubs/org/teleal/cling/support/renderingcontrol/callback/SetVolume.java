/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.renderingcontrol.callback.SetVolume): the
 * RenderingControl action that sets the volume (0-100). Subclasses get success or failure from
 * ControlPoint.execute.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetVolume extends ActionCallback {

	public SetVolume(UnsignedIntegerFourBytes instanceId, Service service, long newVolume) {
		super(new ActionInvocation(service, "SetVolume").setInput("InstanceID", instanceId)
				.setInput("DesiredVolume", newVolume));
	}
}
