/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.gena.RemoteGENASubscription): a subscription of
 * this control point to a device's service, kept in the registry while it lasts.
 */
package org.teleal.cling.model.gena;

public class RemoteGENASubscription extends GENASubscription {

	public RemoteGENASubscription(String subscriptionId) {
		super(subscriptionId);
	}
}
