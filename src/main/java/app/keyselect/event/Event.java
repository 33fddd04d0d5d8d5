/*
 * Immutable pair of a type string, which the bus uses to pick listeners, and an optional payload
 * that may be null; toString prints both for logging.
 */
package app.keyselect.event;

/**
 * A message posted on the {@link EventBus}: the event type ("state_selected", "init_key"...)
 * and an optional payload (a FeatureSelectionChange, an Integer count...).
 */
public class Event {

    public final String type;
    public final Object data;

    public Event(String type) {
        this(type, null);
    }

    public Event(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Event{" + type + ", " + data + "}";
    }
}
