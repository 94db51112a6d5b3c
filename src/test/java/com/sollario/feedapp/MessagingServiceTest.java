/*
 * Robolectric tests of how incoming Firebase messages and new tokens are routed among Braze,
 * Airship and Adobe. They use two services: MyFirebaseMessagingService and the manifest's
 * NativeFirebaseMessagingService. DartSide.deliver hands an intent to a named service,
 * DartSide.push sends data the way the manifest would, and BrazeTest reads back the notifications
 * shown. Which SDKs are set up, through BrazeTest.initialised, Airship init over the channel, or
 * clearing UAirship.sharedAirship, decides the route each test expects. The last test checks an
 * autodownload push in the background.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.adobe.marketing.mobile.MobileCore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sollario.feedapp.fcm.MyFirebaseMessagingService;
import com.sollario.feedapp.firebase.NativeFirebaseMessagingService;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.urbanairship.UAirship;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Test
    public void myMessagingServiceHandsBrazeMessagesToBrazeAndOthersAndNewTokensToAirship() {
        DartSide app = BrazeTest.initialised();
        // Airship is set up over its Dart channel, so both SDKs are running before any message
        // arrives.
        app.dart.callFromDart("Airship", "init", AirshipTest.KEYS);

        // The bare event intent is copied with new Intent(message) for each variant, so the extras
        // of one message never reach another.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        DartSide.deliver(MyFirebaseMessagingService.class, new Intent(message).putExtra("alert", "Airship news"));
        DartSide.deliver(MyFirebaseMessagingService.class, message);
        // The "_ab" extra is what marks this message as Braze's.
        DartSide.deliver(MyFirebaseMessagingService.class, new Intent(message).putExtra("_ab", "true")
                .putExtra("t", "Braze news").putExtra("a", "Read it"));
        // The token comes from FirebaseMessaging, so the pushToken check shows it reached Airship
        // unchanged.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        DartSide.deliver(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));

        // Both non-Braze messages reach Airship in order, the empty one included, as Map.of().
        assertEquals(List.of(Map.of("alert", "Airship news"), Map.of()), UAirship.shared().getPushManager().receivedMessages);
        // Braze shows its notification asynchronously, so the test waits up to 3000 ms.
        DartSide.idleUntil(() -> !BrazeTest.notifications().isEmpty(), 3000);
        assertEquals(List.of("Braze news"), BrazeTest.notificationTitles());
        assertEquals(token, UAirship.shared().getPushManager().pushToken);
    }

    @Test
    public void theManifestsServiceHandsBrazePushesToBrazeShowsOthersForAdobeWithTheirOwnLinkAndGivesAdobeTheNewToken()
            throws Exception {
        // With no Airship instance, pushes that Braze declines take the Adobe path.
        UAirship.sharedAirship = null;
        BrazeTest.initialised();
        // The message list is static, so it is emptied before counting this test's pushes.
        FlutterFirebaseMessagingService.messages.clear();

        // push returns the service class that handled the message.
        assertEquals(NativeFirebaseMessagingService.class, DartSide.push(Map.of("_ab", "true", "t", "Braze news", "a", "Read it")));
        DartSide.idleUntil(() -> !BrazeTest.notifications().isEmpty(), 3000);
        DartSide.push(Map.of("title", "Adobe brief", "body", "No link"));
        Intent tapped = shadowOf(BrazeTest.notifications().get(1).contentIntent).getSavedIntent();
        // A push with no uri still gets a tap intent, and the link fetched through it is empty.
        assertEquals("", new DartSide(tapped).call("AdobeCampaign", "fetchDeepLinkUrl", null).value);
        DartSide.push(Map.of("title", "Adobe news", "body", "Read it", "uri", "feedapp://article/9"));
        DartSide.deliver(NativeFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token2"));

        // All three pushes are also handed on to the Flutter plugin.
        assertEquals(3, FlutterFirebaseMessagingService.messages.size());
        // Three pushes showed notifications, yet only two titles remain, so the later Adobe
        // notification takes the place of the earlier one.
        assertEquals(List.of("Braze news", "Adobe news"), BrazeTest.notificationTitles());
        PendingIntent tap = BrazeTest.notifications().get(1).contentIntent;
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // Masking checks that both flags are set while allowing others.
        assertEquals(flags, shadowOf(tap).getFlags() & flags);
        tapped = shadowOf(tap).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("feedapp://article/9", new DartSide(tapped).call("AdobeCampaign", "fetchDeepLinkUrl", null).value);
        // The new token goes to Adobe through MobileCore.
        assertEquals("token2", MobileCore.pushIdentifier);
    }

    @Test
    public void onceAirshipFliesTheManifestsServiceHandsItWhatBrazeDeclinesAndTheNewToken() throws Exception {
        DartSide app = new DartSide();
        // Airship is set up without Braze, so Braze has nothing to claim.
        app.dart.callFromDart("Airship", "init", AirshipTest.KEYS);

        DartSide.push(Map.of("alert", "Airship news"));
        DartSide.deliver(NativeFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token3"));

        assertEquals(List.of(Map.of("alert", "Airship news")), UAirship.shared().getPushManager().receivedMessages);
        assertTrue(BrazeTest.notifications().isEmpty());
        // Airship's token ends up equal to the one FirebaseMessaging reports, not the "token3" in
        // the delivered intent.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), UAirship.shared().getPushManager().pushToken);
    }

    @Test
    public void inTheBackgroundAnAutodownloadPushDownloadsTheEditionWithTheSavedKeyAndOnlyOneWithNoDataIsHandedOn() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide app = new DartSide();
            // commit writes the key synchronously, before any push reads it.
            app.activity.getSharedPreferences("flutter_prefs", Context.MODE_PRIVATE).edit().putString("pref_key", "key").commit();
            // A new process: the reader SDK has not started.
            Field started = ReaderManagerInstance.class.getDeclaredField("sInstance");
            started.setAccessible(true);
            // The field is private, so reflection is needed to clear it.
            started.set(null, null);
            // Pausing and stopping the activity puts the app in the background before the pushes
            // arrive.
            app.controller.pause().stop();
            FlutterFirebaseMessagingService.messages.clear();

            // An empty-data push and an autodownload push, with only the first expected to reach
            // Flutter.
            DartSide.push(Map.of());
            DartSide.push(Map.of("autodownload", "true", "pubguid", "pub", "editionguid", "e1"));

            File editions = new File(app.activity.getFilesDir(), "editions");
            // Done means the extracted page exists and the zip is gone; the download may take up
            // to 10000 ms.
            DartSide.idleUntil(() -> new File(editions, "e1/3.pdf").exists() && !new File(editions, "e1.zip").exists(), 10000);
            assertTrue(new File(editions, "e1/3.pdf").exists());
            assertEquals(1, FlutterFirebaseMessagingService.messages.size());
            // The one message handed on is the empty one; the autodownload push is consumed.
            assertEquals(Map.of(), FlutterFirebaseMessagingService.messages.get(0).getData());
        }
    }
}
