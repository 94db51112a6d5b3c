// Stand-in for the Parse.ly Android SDK (not served). Its server is not rebuilt: the shared tracker
// keeps the events queued for sending, the engaged url and the playing video.
package com.parsely.parselyandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParselyTracker {
    private static ParselyTracker instance;
    public final String siteId;
    public final Context context;
    public final List<Map<String, Object>> eventQueue = new ArrayList<>();
    public String engagedUrl;
    public String playingVideoUrl;

    private ParselyTracker(String siteId, Context context) {
        this.siteId = siteId;
        this.context = context;
    }

    public static ParselyTracker sharedInstance(String siteId, Context context) {
        if (instance == null) {
            instance = new ParselyTracker(siteId, context);
        }
        return instance;
    }

    public static ParselyTracker sharedInstance() {
        return instance;
    }

    private void enqueue(String action, String url, String urlRef, ParselyMetadata metadata, Map<String, Object> extraData) {
        Map<String, Object> event = new HashMap<>();
        event.put("action", action);
        event.put("url", url);
        event.put("urlref", urlRef);
        event.put("metadata", metadata);
        event.put("data", extraData);
        eventQueue.add(event);
    }

    public void trackPageview(String url, String urlRef, ParselyMetadata metadata, Map<String, Object> extraData) {
        enqueue("pageview", url, urlRef, metadata, extraData);
    }

    /**
     * This stub only remembers the url and ignores urlRef and extraData, whereas Parse.ly's SDK
     * also sends periodic heartbeat events while engagement runs, which this stub never queues.
     */
    public void startEngagement(String url, String urlRef, Map<String, Object> extraData) {
        engagedUrl = url;
    }

    public void stopEngagement() {
        engagedUrl = null;
    }

    /**
     * Unlike Parse.ly's SDK, this stub queues no later video heartbeat events while the video
     * plays.
     */
    public void trackPlay(String url, String urlRef, ParselyVideoMetadata metadata, Map<String, Object> extraData) {
        enqueue("videostart", url, urlRef, metadata, extraData);
        playingVideoUrl = url;
    }

    public void trackPause() {
        playingVideoUrl = null;
    }
}
