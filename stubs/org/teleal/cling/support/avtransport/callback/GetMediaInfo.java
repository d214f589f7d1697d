/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.GetMediaInfo): the
 * AVTransport action that asks for the current and next media. Without an instance id it asks
 * instance 0. Subclasses get the answer in received, or failure, from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.MediaInfo;

public abstract class GetMediaInfo extends ActionCallback {

	public GetMediaInfo(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}

	public GetMediaInfo(UnsignedIntegerFourBytes instanceId, Service service) {
		super(new ActionInvocation(service, "GetMediaInfo").setInput("InstanceID", instanceId));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, new MediaInfo((String) invocation.getOutput("CurrentURI"),
				(String) invocation.getOutput("NextURI"), (String) invocation.getOutput("MediaDuration")));
	}

	public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
