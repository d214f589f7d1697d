/*
 * Stand-in for Cling 1.x (org.teleal.cling.controlpoint.SubscriptionCallback): an event
 * subscription to one service, started by ControlPoint.execute. established is called once the
 * subscription holds, then eventReceived for the initial event and for each later change; end()
 * cancels it and calls ended with no reason.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.gena.RemoteGENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

public abstract class SubscriptionCallback {

	protected final Service service;

	ControlPoint controlPoint;

	volatile RemoteGENASubscription subscription;

	protected SubscriptionCallback(Service service) {
		this.service = service;
	}

	public synchronized void end() {
		RemoteGENASubscription ended = subscription;
		if (ended == null) {
			return;
		}
		subscription = null;
		controlPoint.end(this, ended);
		ended(ended, null, null);
	}

	void deliver(String name, String value) {
		RemoteGENASubscription current = subscription;
		if (current != null) {
			current.update(name, value);
			eventReceived(current);
		}
	}

	protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
			String defaultMsg);

	protected abstract void established(GENASubscription subscription);

	protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	protected abstract void eventReceived(GENASubscription subscription);

	/**
	 * Events reach the callback directly here, so none is ever missed and this is not called.
	 */
	protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);
}
