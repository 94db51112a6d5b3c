/*
 * Drives the Brightcove channel. play must reply true and start BrightcovePlayerActivity, which
 * looks the video up by account and id in Catalog and reports play, milestone and close calls to
 * Dart. Each test registers its video in Catalog before play, or leaves it out for the unknown
 * case. The helper builds the player from the intent MainActivity started, then runs the main
 * looper five seconds ahead so playback can reach its milestones.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.model.Video;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrightcoveTest {

    private static ActivityController<BrightcovePlayerActivity> play(DartSide app, String videoId) {
        DartExecutor.Reply reply = app.call("Brightcove", "play", DartSide.map("video_id", videoId,
                "thumbnail", "https://example.com/thumb.jpg", "policy_key", "policy", "account_id", "account"));
        assertEquals(true, reply.value);
        ActivityController<BrightcovePlayerActivity> player = Robolectric.buildActivity(
                BrightcovePlayerActivity.class, DartSide.nextStartedActivity(app.activity)).setup();
        // Advances the main looper by five seconds of virtual time, enough for playback to report
        // all its milestones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return player;
    }

    @Test
    public void playOpensThePlayerWhichReportsPlayMilestonesAndClose() {
        // Duration 2000 drives the milestone numbers: the second milestone is at offset 1000 of
        // 2000, which is 50 percent.
        Catalog.putVideo("account", new Video("v1", "Launch", 2000));
        DartSide app = new DartSide();

        ActivityController<BrightcovePlayerActivity> player = play(app, "v1");
        player.get().findViewById(R.id.close).performClick();
        assertTrue(player.get().isFinishing());
        // The closed player is run through pause, stop and destroy so its lifecycle ends, and only
        // then are the Dart calls checked.
        player.pause().stop().destroy();

        List<DartExecutor.DartCall> calls = app.callsToDart("Brightcove");
        assertEquals(List.of("play", "milestone", "milestone", "milestone", "milestone", "close"),
                calls.stream().map(call -> call.method).collect(Collectors.toList()));
        // calls.get(2) is the second milestone: 1000 of 2000 gives milestone "50" and segment
        // "26-50". All values are strings.
        assertEquals(DartSide.map("media_id", "v1", "media_name", "Launch", "media_duration", "2000",
                "media_offset", "1000", "media_milestone", "50", "media_segment", "26-50"), calls.get(2).arguments);
        // The fourth milestone, calls.get(4), reports 100 percent.
        assertEquals("100", ((Map<?, ?>) calls.get(4).arguments).get("media_milestone"));
    }

    @Test
    public void anUnknownVideoClosesThePlayerWithoutPlaying() {
        DartSide app = new DartSide();

        ActivityController<BrightcovePlayerActivity> player = play(app, "unknown");
        // An id the catalog lacks finishes the player within setup and the looper run, with no
        // click.
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();

        List<DartExecutor.DartCall> calls = app.callsToDart("Brightcove");
        assertEquals(List.of("close"), calls.stream().map(call -> call.method).collect(Collectors.toList()));
        // Only close is reported, and it still names the requested id.
        assertEquals("unknown", ((Map<?, ?>) calls.get(0).arguments).get("media_id"));
    }
}
