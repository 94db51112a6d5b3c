// Stand-in for the Brightcove player SDK (not served): the catalog of the Playback API. Its server
// is not rebuilt: it holds only the videos put in each account, and answers on the main looper.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

public class Catalog {
    private static final Map<String, Map<String, Video>> accounts = new HashMap<>();
    private final String account;

    /**
     * The eventEmitter and policy are ignored; the Playback API checks the policy key on each
     * request.
     */
    public Catalog(EventEmitter eventEmitter, String account, String policy) {
        this.account = account;
    }

    /** Puts a video in an account, as the server would hold it. */
    public static void putVideo(String account, Video video) {
        accounts.computeIfAbsent(account, key -> new HashMap<>()).put(video.getId(), video);
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        Video video = accounts.getOrDefault(account, Map.of()).get(videoId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (video != null) {
                listener.onVideo(video);
            } else {
                listener.onError("Video " + videoId + " not found in account " + account);
            }
        });
    }
}
