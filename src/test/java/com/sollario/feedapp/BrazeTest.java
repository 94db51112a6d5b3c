/*
 * Drives the brazeChannel from the Dart side. initialise configures Braze and its deep-link
 * handler, then a simulated push is shown as a notification and tapped. The test then checks how
 * the push's link and extras reach Dart: either as a handleDeepLink call, or pulled by Dart
 * through fetchDeepLinkUrl. Notifications are read from Robolectric's shadow NotificationManager,
 * and a tap builds the activity named by the first notification's content intent.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braze.Braze;
import com.braze.configuration.BrazeConfigurationProvider;
import com.braze.ui.BrazeDeeplinkHandler;
import com.sollario.feedapp.braze.CustomDeeplinkHandler;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrazeTest {

    /** The app with Braze initialised from Dart; a Braze that an earlier test started is stopped first. */
    static DartSide initialised() {
        Braze.wipeData(RuntimeEnvironment.getApplication());
        DartSide app = new DartSide();
        // The api key, endpoint and sender id passed here are read back later from a
        // BrazeConfigurationProvider, which proves initialise stored them.
        DartExecutor.Reply reply = app.call("brazeChannel", "initialise",
                DartSide.map("apiKey", "brazeKey", "endPoint", "localhost:9", "senderId", "1234"));
        // initialise must answer true synchronously; callers use the app straight after.
        assertEquals(true, reply.value);
        return app;
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far, in the order the shadow keeps them.
        return shadowOf(manager).getAllNotifications();
    }

    /** The titles of the notifications shown. */
    static List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications()) {
            // String.valueOf turns a missing title into "null" instead of failing.
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /** Taps the notification shown: Android starts the activity that its intent names. */
    private static void tapTheNotification() throws Exception {
        // Only the first notification is tapped; getSavedIntent unwraps the PendingIntent into the
        // intent Android would send.
        Intent intent = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // The activity class is loaded by the name in the intent's component, and setup runs it to
        // resumed as a tap would.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    @Test
    public void initialiseConfiguresBrazeAndAPushDeepLinkReachesDart() throws Exception {
        DartSide app = initialised();
        // initialise must have installed the app's own deep-link handler.
        assertTrue(BrazeDeeplinkHandler.getInstance() instanceof CustomDeeplinkHandler);

        // The "t" value becomes the notification title. The JSON in "extra" reaches Dart flattened
        // next to uri and cid, so section appears as its own key.
        DartSide.push(Map.of("_ab", "true", "t", "Election night", "a", "Live results", "cid", "campaign1",
                "uri", "feedapp://article/42", "extra", "{\"section\":\"news\"}"));
        DartSide.idleUntil(() -> !notifications().isEmpty(), 2000);
        assertEquals(List.of("Election night"), notificationTitles());
        tapTheNotification();
        DartSide.idleUntil(() -> !app.callsToDart("brazeChannel").isEmpty(), 3000);

        BrazeConfigurationProvider configuration = new BrazeConfigurationProvider(app.activity);
        assertEquals("brazeKey", Braze.getConfiguredApiKey(configuration));
        assertEquals("localhost:9", configuration.getCustomEndpoint());
        assertEquals("1234", configuration.getFirebaseCloudMessagingSenderIdKey());
        List<DartExecutor.DartCall> calls = app.callsToDart("brazeChannel");
        assertEquals("handleDeepLink", calls.get(0).method);
        Map<?, ?> arguments = (Map<?, ?>) calls.get(0).arguments;
        assertEquals("feedapp://article/42", arguments.get("uri"));
        assertEquals("news", arguments.get("section"));
        assertEquals("campaign1", arguments.get("cid"));
    }

    @Test
    public void aPushWithoutALinkOpensTheAppWhichHandsItsExtrasToFetchDeepLinkUrl() throws Exception {
        DartSide app = initialised();

        DartSide.push(Map.of("_ab", "true", "t", "Morning briefing", "a", "Read it", "cid", "campaign2",
                "extra", "{\"section\":\"sport\"}"));
        DartSide.idleUntil(() -> !notifications().isEmpty(), 2000);
        tapTheNotification();
        Intent[] opened = new Intent[1];
        // The one-element array lets the polling lambda store the intent it finds, since a lambda
        // cannot assign a local variable.
        DartSide.idleUntil(() -> (opened[0] = DartSide.nextStartedActivity(app.activity)) != null, 3000);
        // The intent is delivered to the running MainActivity as a new intent, the way Android
        // hands a tap to an app already open.
        app.controller.newIntent(opened[0]);

        Map<?, ?> deepLink = (Map<?, ?>) app.call("brazeChannel", "fetchDeepLinkUrl", null).value;
        assertEquals("sport", deepLink.get("section"));
        assertEquals("campaign2", deepLink.get("cid"));
        // A second fetch returns null, so each deep link can be fetched only once.
        assertNull(app.call("brazeChannel", "fetchDeepLinkUrl", null).value);
    }
}
