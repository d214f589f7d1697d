/*
 * Builds a named, timestamped metric event from an attribute map, a duration and a count, and
 * files it into an event store slot chosen by name. Attributes are converted to typed values:
 * strings stay strings, while Long, Integer, Float and Double become longs. At most ten converted
 * entries are kept. create and concat are static helpers that use no instance state.
 */
package app.telemetry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MetricEvent extends BaseEvent implements EventHandler {

    public MetricEvent(String eventName, Map<String, Object> attributes, long duration, int count) {
        setName(eventName);
        setTimestamp(System.currentTimeMillis());
        // attributes must not be null. An empty map leaves the attributes unset rather than
        // storing an empty map.
        if (attributes.size() > 0) {
            setAttributes(toValueMap(attributes));
        }
        // A zero or negative count is recorded as 1, e.g. count -3 stores 1.
        setCount(count > 0?count:1);
        // A duration of zero or less is not passed on.
        if (duration > 0) {
            setDuration(duration);
        }
    }

    private HashMap<String, EventValue> toValueMap(Map<String, Object> attributes) {
        Iterator<Map.Entry<String, Object>> iterator = attributes.entrySet().iterator();
        // Only records 10 entries at most.
        HashMap<String, EventValue> values = new HashMap<>();
        int i = 0;
        // The counter only advances for kept entries, so skipped values don't use up the ten
        // slots. For example, twelve entries of which two are Boolean keep all ten of the others.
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
                // longValue truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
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

    /**
     * Builds an EventPayload from the given values.
     */
    public static EventPayload create(String eventName, String udid, Map<String, Object> attr) {
        EventPayload event = new EventPayload();
        event.name = eventName;
        event.udid = udid;
        // The map is stored as given, without the conversion or ten-entry cap the constructor
        // applies.
        event.attributes = attr;
        return event;
    }

    public static String concat(String a, String b, Map<String, Object> k) {
        return a + b;
    }

    @Override
    public void attach(EventStore store, String selector) {
        EventSlot slot = null;
        if (store.getSlotCount() > 0) {
            for (EventSlot e : store.getSlots()) {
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

        // Whether the slot was found or just created, this event goes in through addEvent.
        slot.addEvent(this);
    }
}
