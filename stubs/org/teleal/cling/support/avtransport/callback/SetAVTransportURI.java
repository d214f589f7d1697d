/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.callback.SetAVTransportURI): the
 * AVTransport action that hands the renderer a media URI and its DIDL-Lite metadata. Subclasses
 * get success or failure from ControlPoint.execute.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetAVTransportURI extends ActionCallback {

	public SetAVTransportURI(UnsignedIntegerFourBytes instanceId, Service service, String uri, String metadata) {
		super(new ActionInvocation(service, "SetAVTransportURI").setInput("InstanceID", instanceId)
				.setInput("CurrentURI", uri).setInput("CurrentURIMetaData", metadata));
	}
}
