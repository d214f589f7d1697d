/*
 * Stand-in for Cling 1.x (org.teleal.cling.controlpoint.ControlPoint): searches for devices, runs
 * actions and event subscriptions. No UPnP traffic is sent: the one device it can reach is the
 * stand-in media renderer on this machine (StandInRenderer), found by a search for its type while
 * the router is on. Actions and subscriptions run on the calling thread.
 */
package org.teleal.cling.controlpoint;

import java.util.UUID;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.RemoteGENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.message.header.UDADeviceTypeHeader;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class ControlPoint {

	private final Registry registry;

	private final Router router;

	private final StandInRenderer renderer = new StandInRenderer();

	public ControlPoint(Registry registry, Router router) {
		this.registry = registry;
		this.router = router;
	}

	/**
	 * A device answers when it has the searched type in a version at least as high.
	 */
	public void search(UDADeviceTypeHeader header) {
		DeviceType wanted = header.getValue();
		DeviceType type = renderer.device.getType();
		if (router.isEnabled() && type.getNamespace().equals(wanted.getNamespace())
				&& type.getType().equals(wanted.getType()) && type.getVersion() >= wanted.getVersion()) {
			registry.addDevice(renderer.device);
		}
	}

	public void execute(ActionCallback callback) {
		ActionInvocation invocation = callback.invocation;
		if (!router.isEnabled()) {
			callback.failure(invocation, null, "Router is disabled, the device cannot be reached");
		} else if (invocation.getService() == null) {
			callback.failure(invocation, null, "No service to run " + invocation.getActionName() + " on");
		} else {
			String error = renderer.invoke(invocation);
			if (error == null) {
				callback.success(invocation);
			} else {
				callback.failure(invocation, new UpnpResponse(500), error);
			}
		}
	}

	public void execute(SubscriptionCallback callback) {
		if (!router.isEnabled() || callback.service == null) {
			callback.failed(null, null, null, "Subscription failed: "
					+ (callback.service == null ? "no service" : "router is disabled"));
			return;
		}
		RemoteGENASubscription subscription = new RemoteGENASubscription("uuid:" + UUID.randomUUID());
		callback.controlPoint = this;
		callback.subscription = subscription;
		registry.addRemoteSubscription(subscription);
		callback.established(subscription);
		renderer.subscribe(callback);
	}

	void end(SubscriptionCallback callback, RemoteGENASubscription subscription) {
		renderer.unsubscribe(callback);
		registry.removeRemoteSubscription(subscription);
	}
}
