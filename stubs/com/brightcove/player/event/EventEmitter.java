// Stand-in for the Brightcove player SDK (not served): hands each event a video view emits to the
// listeners registered for its type, in order.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    public interface EventListener {
        void processEvent(Event event);
    }

    public static class Event {
        public final String type;
        public final Map<String, Object> properties;

        public Event(String type, Map<String, Object> properties) {
            this.type = type;
            this.properties = properties;
        }
    }

    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public void on(String eventType, EventListener listener) {
        listeners.computeIfAbsent(eventType, type -> new ArrayList<>()).add(listener);
    }

    public void emit(String eventType, Map<String, Object> properties) {
        Event event = new Event(eventType, properties);
        for (EventListener listener : new ArrayList<>(listeners.getOrDefault(eventType, List.of()))) {
            listener.processEvent(event);
        }
    }
}
