/*
 * Builds a named, timestamped event from an attribute map and files it, through addSimpleEvent,
 * into the store slot whose name equals the selector, creating that slot when none matches.
 * Attribute conversion keeps up to ten entries whose values are strings or numbers. Numbers are
 * narrowed to long, and values of any other type are dropped without using up a place.
 */
package app.telemetry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimpleEvent extends BaseEvent implements EventHandler {

    public SimpleEvent(String eventName, Map<String, Object> attributes) {
        setName(eventName);
        setTimestamp(System.currentTimeMillis());
        // attributes must not be null. An empty map leaves the attributes unset.
        if (attributes.size() > 0) {
            setAttributes(toValueMap(attributes));
        }
        setCount(count > 0 ? count : 1);
    }


    @Override
    public void attach(EventStore store, String selector) {
        EventSlot slot = null;
        if (store.getSlotCount() > 0) {
            for (EventSlot e : store.getSlots()) {
                // A null selector throws NullPointerException here as soon as the store holds a
                // slot.
                if (selector.equals(e.getName())) {
                    slot = e;
                    break;
                }
            }
        }
        if (slot == null) {
            slot = new EventSlot();
            slot.setName(selector);
            store.addSlot(slot);
        }

        slot.addSimpleEvent(this);
    }

    private HashMap<String, EventValue> toValueMap(Map<String, Object> attributes) {
        Iterator<Map.Entry<String, Object>> iterator = attributes.entrySet().iterator();
        // Only records 10 entries at most.
        HashMap<String, EventValue> values = new HashMap<>();
        int i = 0;
        // i only counts kept entries. With fifteen entries, five of them lists, the ten usable
        // ones are all kept.
        while (i < 10 && iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            EventValue value = new EventValue();
            Object object = entry.getValue();
            if (object instanceof String) {
                value.setStringValue((String) object);
            } else if (object instanceof Long) {
                value.setLongValue(((Long) object).longValue());
            } else if (object instanceof Integer) {
                value.setLongValue(((Integer) object).longValue());
            } else if (object instanceof Float) {
                // Float and Double are truncated toward zero, e.g. 7.8 becomes 7.
                value.setLongValue(((Float) object).longValue());
            } else if (object instanceof Double) {
                value.setLongValue(((Double) object).longValue());
            }
            // Ignore entries whose value was not set
            if (value.isSet()) {
                values.put(entry.getKey(), value);
                i++;
            }
        }
        return values;
    }

}
