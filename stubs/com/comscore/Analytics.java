// Stand-in for the Comscore analytics SDK (not served). Its server is not rebuilt: it keeps the
// clients it was configured with, whether it started, and the view events queued for sending.
package com.comscore;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {
    private static final Configuration configuration = new Configuration();
    public static Context context;
    /** The labels of each view event, the publishers' persistent labels included. */
    public static final List<Map<String, String>> viewEvents = new ArrayList<>();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
        Analytics.context = context;
    }

    public static void notifyViewEvent() {
        notifyViewEvent(new HashMap<>());
    }

    public static void notifyViewEvent(Map<String, String> labels) {
        if (context == null) {
            return;
        }
        Map<String, String> event = new HashMap<>();
        for (PublisherConfiguration publisher : configuration.publishers) {
            event.putAll(publisher.persistentLabels);
        }
        event.putAll(labels);
        viewEvents.add(event);
    }
}
