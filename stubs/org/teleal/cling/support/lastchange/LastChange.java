/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.lastchange.LastChange): a parsed LastChange
 * event, giving the values it carries for each instance id.
 */
package org.teleal.cling.support.lastchange;

import java.util.List;
import java.util.Map;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;

public class LastChange {

	private final Map<UnsignedIntegerFourBytes, List<AVTransportVariable<?>>> values;

	public LastChange(AVTransportLastChangeParser parser, String xml) throws Exception {
		values = parser.parse(xml);
	}

	public UnsignedIntegerFourBytes[] getInstanceIDs() {
		return values.keySet().toArray(new UnsignedIntegerFourBytes[0]);
	}

	/**
	 * The value of that kind for the instance, or null when the event does not carry one.
	 */
	public <V extends AVTransportVariable<?>> V getEventedValue(UnsignedIntegerFourBytes instanceId, Class<V> type) {
		List<AVTransportVariable<?>> instanceValues = values.get(instanceId);
		if (instanceValues != null) {
			for (AVTransportVariable<?> value : instanceValues) {
				if (type.isInstance(value)) {
					return type.cast(value);
				}
			}
		}
		return null;
	}
}
