/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.SetNextAVTransportURI):
 * the AVTransport action that names the media to play after the current one. Subclasses get
 * success or failure from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetNextAVTransportURI extends ActionCallback {

	public SetNextAVTransportURI(UnsignedIntegerFourBytes instanceId, Service service, String uri, String metadata) {
		super(new ActionInvocation(service, "SetNextAVTransportURI").setInput("InstanceID", instanceId)
				.setInput("NextURI", uri).setInput("NextURIMetaData", metadata));
	}
}
