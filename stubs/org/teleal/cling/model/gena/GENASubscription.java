/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.gena.GENASubscription): an event subscription,
 * with the values and the sequence number (0 for the initial event) of the last event received.
 */
package org.teleal.cling.model.gena;

import java.util.HashMap;
import java.util.Map;

public abstract class GENASubscription {

	private final String subscriptionId;

	private final Map<String, String> currentValues = new HashMap<String, String>();

	private long events;

	private long currentSequence;

	protected GENASubscription(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public synchronized long getCurrentSequence() {
		return currentSequence;
	}

	public synchronized Map<String, String> getCurrentValues() {
		return new HashMap<String, String>(currentValues);
	}

	public synchronized void update(String name, String value) {
		currentValues.put(name, value);
		currentSequence = events++;
	}
}
