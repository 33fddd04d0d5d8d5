/*
 * Keeps a list of listeners per event type and delivers each posted event to the listeners of its
 * type. subscribe and unsubscribe change the map under the bus's lock. post checks enabled and
 * copies the target list under the same lock, then calls the listeners without holding it, so a
 * listener may subscribe, unsubscribe or post again.
 */
package app.keyselect.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app-wide bus the engine posts its changes on. Delivery is synchronous, on the poster's
 * thread. While {@link #enabled} is false (the engine replays a history) posts are dropped;
 * {@link #release()} switches delivery back on. Callers lock on the bus to change enabled.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public boolean enabled = true;

    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public synchronized void subscribe(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // A listener added twice for one type is kept once, so it receives each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void register(String type, EventListener listener) {
        subscribe(type, listener);
    }

    /** Removes every subscription of the listener. */
    public synchronized void unsubscribe(EventListener listener) {
        Iterator<List<EventListener>> it = listeners.values().iterator();
        while (it.hasNext()) {
            List<EventListener> list = it.next();
            // Example: a listener on "a" and "b" is removed from both, and a list left empty has
            // its type removed from the map.
            list.remove(listener);
            if (list.isEmpty()) {
                it.remove();
            }
        }
    }

    public void unregister(EventListener listener) {
        unsubscribe(listener);
    }

    public void post(Event event) {
        List<EventListener> targets;
        synchronized (this) {
            if (!enabled) {
                // Dropped events are not queued; nothing replays them after release.
                return;
            }
            List<EventListener> list = listeners.get(event.type);
            if (list == null) {
                return;
            }
            // A copy: listeners may unsubscribe while the event is delivered.
            targets = new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            // The type is passed both on its own and inside the event.
            listener.onEvent(event.type, event);
        }
    }

    public synchronized void release() {
        enabled = true;
    }
}
