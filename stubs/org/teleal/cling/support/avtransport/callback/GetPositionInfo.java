/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.GetPositionInfo): the
 * AVTransport action that asks for the track length and the position. Subclasses get the answer
 * in received, or failure, from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

	public GetPositionInfo(UnsignedIntegerFourBytes instanceId, Service service) {
		super(new ActionInvocation(service, "GetPositionInfo").setInput("InstanceID", instanceId));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, new PositionInfo((String) invocation.getOutput("TrackDuration"),
				(String) invocation.getOutput("RelTime")));
	}

	public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
