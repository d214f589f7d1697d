/*
 * Stand-in for Cling 1.x (org.teleal.cling.registry.Registry): the devices the control point has
 * found and the event subscriptions it holds. Adding and removing a device is reported to the
 * listeners on the calling thread.
 */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.gena.RemoteGENASubscription;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

public class Registry {

	private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();

	private final Map<String, RemoteGENASubscription> remoteSubscriptions = new HashMap<String, RemoteGENASubscription>();

	private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();

	public void addListener(DefaultRegistryListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized Collection<Device> getDevices() {
		return new ArrayList<Device>(remoteDevices.values());
	}

	/**
	 * A device already known by its UDN is not reported again.
	 */
	public void addDevice(RemoteDevice device) {
		synchronized (this) {
			if (remoteDevices.containsKey(device.getIdentity().getUdn())) {
				return;
			}
			remoteDevices.put(device.getIdentity().getUdn(), device);
		}
		// Discovery start and the add are reported back to back here, whereas Cling reports
		// discovery start while it is still retrieving a device's descriptors, before the device
		// is added.
		for (DefaultRegistryListener listener : listeners) {
			listener.remoteDeviceDiscoveryStarted(this, device);
			listener.remoteDeviceAdded(this, device);
		}
	}

	public void removeAllRemoteDevices() {
		List<RemoteDevice> removed;
		synchronized (this) {
			removed = new ArrayList<RemoteDevice>(remoteDevices.values());
			remoteDevices.clear();
		}
		for (RemoteDevice device : removed) {
			for (DefaultRegistryListener listener : listeners) {
				listener.remoteDeviceRemoved(this, device);
			}
		}
	}

	public synchronized RemoteGENASubscription getRemoteSubscription(String subscriptionId) {
		return remoteSubscriptions.get(subscriptionId);
	}

	public synchronized void addRemoteSubscription(RemoteGENASubscription subscription) {
		remoteSubscriptions.put(subscription.getSubscriptionId(), subscription);
	}

	public synchronized void removeRemoteSubscription(RemoteGENASubscription subscription) {
		remoteSubscriptions.remove(subscription.getSubscriptionId());
	}
}
