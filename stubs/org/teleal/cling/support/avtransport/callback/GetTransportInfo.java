/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.GetTransportInfo): the
 * AVTransport action that asks for the transport state. Subclasses get the answer in received,
 * or failure, from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

public abstract class GetTransportInfo extends ActionCallback {

	public GetTransportInfo(UnsignedIntegerFourBytes instanceId, Service service) {
		super(new ActionInvocation(service, "GetTransportInfo").setInput("InstanceID", instanceId));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, new TransportInfo((TransportState) invocation.getOutput("CurrentTransportState")));
	}

	public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
