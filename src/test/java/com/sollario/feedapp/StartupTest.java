/*
 * Checks what starting the app sets up and three small plugin calls. Each test creates a DartSide
 * and then drives a channel or a static hook, reading the outcome from Robolectric shadows, the
 * log or the calls sent to Dart.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.sollario.feedapp.firebase.FirebaseInAppMessagePlugin;
import com.sollario.feedapp.utils.Foreground;

import dotmetrics.analytics.Dotmetrics;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void applicationStartsTrackingAndMainActivityRegistersThePlugins() {
        DartSide app = new DartSide();
        // The tracking library must hold the very Application instance Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), Dotmetrics.application);
        // The app counts as foreground while MainActivity is resumed.
        assertFalse(Foreground.get().isBackground());
        // containsAll lets MainActivity register further channels without failing this check.
        assertTrue(app.dart.getChannels().containsAll(
                List.of("SystemInfo", "TestPlugin", FirebaseInAppMessagePlugin.CHANNEL_NAME, "Airship", "brazeChannel", "AdobeCampaign")));
        // The security provider update runs in the background and, with no Google Play here, fails as it says in the log.
        BooleanSupplier providerUpdateFailed = () -> ShadowLog.getLogsForTag("GooglePlayServicesUtil").stream()
                .anyMatch(log -> log.msg.equals("GooglePlayServices not available due to error 9"));
        // Polls the log for up to 5 s, since the update reports from a background thread; the
        // assert after it fails if the line never came.
        DartSide.idleUntil(providerUpdateFailed, 5000);
        assertTrue(providerUpdateFailed.getAsBoolean());

        // Pausing and stopping the only activity must flip Foreground to background.
        app.controller.pause().stop();
        assertTrue(Foreground.get().isBackground());
    }

    @Test
    public void getRamAnswersTheAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 2.5e9 is beyond int range, so the answer must arrive as a long; an Integer would not
        // equal the Long it is compared with below.
        memoryInfo.availMem = 2_500_000_000L;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memoryInfo);

        // getRAM takes no arguments and answers the shadow's availMem.
        DartExecutor.Reply reply = new DartSide().call("SystemInfo", "getRAM", null);

        assertEquals(DartExecutor.Reply.Status.SUCCESS, reply.status);
        assertEquals(2_500_000_000L, reply.value);
    }

    @Test
    public void triggerShowsTheDataAsAToast() {
        // The data value becomes the text of a short toast, and the call answers true.
        DartExecutor.Reply reply = new DartSide().call("TestPlugin", "trigger", DartSide.map("data", "Hello"));

        assertEquals(true, reply.value);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void inAppMessageEventReachesDart() {
        DartSide app = new DartSide();

        // A static hook with no plugin instance; the event reaches Dart asynchronously, so the
        // test waits up to 1 s for it.
        FirebaseInAppMessagePlugin.invokeFlutterMethod("messageDisplayed");
        DartSide.idleUntil(() -> !app.callsToDart(FirebaseInAppMessagePlugin.CHANNEL_NAME).isEmpty(), 1000);

        // The event name arrives as the method of the first call on that channel.
        assertEquals("messageDisplayed", app.callsToDart(FirebaseInAppMessagePlugin.CHANNEL_NAME).get(0).method);
    }
}
