/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.Zoom): a zoom action sent
 * to the AVTransport service. The stand-in renderer has no such action and answers it as an
 * invalid action. Subclasses get success or failure from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Zoom extends ActionCallback {

	public Zoom(UnsignedIntegerFourBytes instanceId, Service service, String zoom) {
		super(new ActionInvocation(service, "Zoom").setInput("InstanceID", instanceId)
				.setInput("Zoom", zoom));
	}
}
