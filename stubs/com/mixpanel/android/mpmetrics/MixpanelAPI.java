// Stand-in for the Mixpanel analytics SDK (no registry serves it, and events go nowhere): one
// instance per project token keeps, in memory, each event it is given with its properties.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    /** An event as it was tracked: its name and a copy of its properties. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private final List<Event> events = new ArrayList<>();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        return INSTANCES.computeIfAbsent(token, t -> new MixpanelAPI());
    }

    public synchronized void trackMap(String eventName, Map<String, Object> properties) {
        events.add(new Event(eventName, new LinkedHashMap<>(properties)));
    }

    public synchronized List<Event> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
