// Stand-in for Google Analytics v4 of Play services (not served): a tracker for one property. Its
// fields go with every hit sent after they are set; the hits stay here, in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    public final String trackingId;
    private final Map<String, String> fields = new HashMap<>();
    public final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void setTitle(String title) {
        fields.put("&dt", title);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.put("&tid", trackingId);
        sent.putAll(hit);
        sentHits.add(sent);
    }
}
