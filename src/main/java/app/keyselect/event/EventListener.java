/*
 * Callback interface through which the bus hands over each matching event.
 */
package app.keyselect.event;

/** Receives the events of the types it subscribed to on the {@link EventBus}. */
public interface EventListener {

    void onEvent(String type, Event event);
}
