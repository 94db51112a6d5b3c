// Stand-in for the Brightcove player SDK (not served): a video view that renders nothing. It plays
// the first video added on the main looper's clock: PLAY when started, PROGRESS with the playhead
// (ms) every half second as it moves, and COMPLETED when it reaches the video's duration.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoView extends FrameLayout {
    private static final int PROGRESS_INTERVAL = 500;

    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> videos = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = this::progress;
    private int playheadPosition;

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        videos.add(video);
    }

    public void start() {
        if (videos.isEmpty()) {
            return;
        }
        handler.removeCallbacks(progress);
        eventEmitter.emit(EventType.PLAY, playhead());
        progress();
    }

    /** Stops the playhead; the player screen calls it when it goes. */
    void stopPlayback() {
        handler.removeCallbacks(progress);
    }

    private void progress() {
        int duration = videos.get(0).getDuration();
        if (playheadPosition >= duration) {
            eventEmitter.emit(EventType.COMPLETED, playhead());
            return;
        }
        eventEmitter.emit(EventType.PROGRESS, playhead());
        playheadPosition = Math.min(playheadPosition + PROGRESS_INTERVAL, duration);
        handler.postDelayed(progress, PROGRESS_INTERVAL);
    }

    private Map<String, Object> playhead() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", playheadPosition);
        return properties;
    }
}
