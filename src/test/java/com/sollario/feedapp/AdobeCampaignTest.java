package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Assurance;
import com.adobe.marketing.mobile.Campaign;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobilePrivacyStatus;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sollario.feedapp.adobeCampaignStandard.AdobeCampaignPlugin;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdobeCampaignTest {

    /**
     * Read once, when the class loads. The init and collectPii tests compare the push identifier
     * with it, so it must equal the token the plugin gets from the same Firebase call.
     */
    private static final String TOKEN = FirebaseMessaging.getInstance().getToken().getResult();

    /**
     * Runs init with an app id and requires it to answer true. Tests that need a configured SDK
     * start from here.
     */
    private static DartSide initialised() {
        DartSide app = new DartSide();
        assertEquals(true, app.call("AdobeCampaign", "init", DartSide.map("adobeAppID", "launch-app-id")).value);
        return app;
    }

    @Test
    public void initConfiguresMobileCoreAndRegistersTheFirebaseTokenAsPushId() {
        // MobileCore keeps its state in static fields. This is cleared so a value left by an
        // earlier test can't satisfy the null check below.
        MobileCore.appId = null;
        DartSide app = new DartSide();
        // Without adobeAppID, init still answers true but sets no app id.
        assertEquals(true, app.call("AdobeCampaign", "init", DartSide.map()).value);
        assertNull(MobileCore.appId);

        // A second init on the same engine, now with an id, does configure the SDK.
        app.call("AdobeCampaign", "init", DartSide.map("adobeAppID", "launch-app-id"));

        assertEquals("launch-app-id", MobileCore.appId);
        assertSame(app.activity.getApplication(), MobileCore.application);
        assertEquals(MobilePrivacyStatus.OPT_IN, MobileCore.privacyStatus);
        // containsAll rather than equals, so registering further extensions does not fail the
        // test.
        assertTrue(MobileCore.registeredExtensions.containsAll(List.of(Assurance.EXTENSION, Analytics.EXTENSION,
                Campaign.EXTENSION, Identity.EXTENSION, Signal.EXTENSION, Lifecycle.EXTENSION, UserProfile.EXTENSION)));
        assertEquals(TOKEN, MobileCore.pushIdentifier);
    }

    @Test
    public void initThatCannotRegisterTheExtensionsAnswersItsErrorOnly() {
        DartSide app = new DartSide();
        // Dart's first init comes after the activity went: the SDK has no application.
        MobileCore.application = null;
        app.engine.detachFromActivity();

        DartExecutor.Reply reply = app.call("AdobeCampaign", "init", DartSide.map("adobeAppID", "launch-app-id"));

        // Only the error code is checked; the failed extension registration must surface as this
        // error reply.
        assertEquals("AdobeCampaign could not initialise!", reply.errorCode);
    }

    @Test
    public void trackEventTracksAStateOrAnActionByItsType() {
        DartSide app = initialised();

        // Sent without awaiting replies. Only the tracked maps are checked afterwards.
        app.dart.callFromDart("AdobeCampaign", "trackEvent", DartSide.map("name", "Front page",
                "type", "TRACKER_TRIGGER_SCREEN", "params", Map.of("section", "news")));
        app.dart.callFromDart("AdobeCampaign", "trackEvent", DartSide.map("name", "Share",
                "type", "TRACKER_TRIGGER_EVENT", "params", Map.of("article", "42")));
        // A type that is neither screen nor event tracks nothing, as the last assertion checks.
        app.dart.callFromDart("AdobeCampaign", "trackEvent", DartSide.map("name", "Unknown", "type", "OTHER"));

        assertEquals(Map.of("section", "news"), MobileCore.trackedStates.get("Front page"));
        assertEquals(Map.of("article", "42"), MobileCore.trackedActions.get("Share"));
        // Each name lands only in the map for its own type.
        assertTrue(!MobileCore.trackedStates.containsKey("Share") && !MobileCore.trackedActions.containsKey("Front page"));
        assertTrue(!MobileCore.trackedStates.containsKey("Unknown") && !MobileCore.trackedActions.containsKey("Unknown"));
    }

    @Test
    public void collectPiiSendsTheDataWithThePushTokenOnceThereIsOne() {
        // A new process: no token yet, so the caller's stays.
        AdobeCampaignPlugin.Companion.setFirebaseToken("");
        DartSide app = new DartSide();
        // Before init, the caller's pushToken is sent unchanged.
        app.call("AdobeCampaign", "collectPii", DartSide.map("email", "early@example.com", "pushToken", "given"));
        // collectedPii accumulates across calls and tests, so only its last entry is checked.
        assertEquals(Map.of("email", "early@example.com", "pushToken", "given"),
                MobileCore.collectedPii.get(MobileCore.collectedPii.size() - 1));

        // Even without an app id, init gets the Firebase token that the next collectPii adds.
        app.call("AdobeCampaign", "init", DartSide.map());
        DartExecutor.Reply reply = app.call("AdobeCampaign", "collectPii", DartSide.map("email", "reader@example.com"));

        assertEquals(true, reply.value);
        assertEquals(Map.of("email", "reader@example.com", "pushToken", TOKEN),
                MobileCore.collectedPii.get(MobileCore.collectedPii.size() - 1));
    }

    @Test
    public void appendVisitorInfoForUrlAnswersTheDecoratedUrl() {
        DartSide app = initialised();

        // Here the argument is a bare URL string, not a map. The answer is a map holding
        // appendedURL.
        Map<?, ?> reply = (Map<?, ?>) app.call("AdobeCampaign", "appendVisitorInfoForURL", "https://example.com/a?b=1").value;

        // The existing query is kept and adobe_mc is appended with '&'. Its value is URL-encoded:
        // "MCMID%3Dabc%7CTS%3D123" decodes to "MCMID=abc|TS=123".
        assertTrue(reply.get("appendedURL").toString().matches("https://example\\.com/a\\?b=1&adobe_mc=MCMID%3D\\w+%7CTS%3D\\d+"));
    }

    @Test
    public void fetchDeepLinkUrlAnswersTheLinkOfTheNotificationThatOpenedTheAppOnce() {
        // The launch intent carries the link, as when the activity is opened from a notification.
        DartSide app = new DartSide(new Intent().putExtra("deepLinkUrl", "feedapp://article/7"));

        assertEquals("feedapp://article/7", app.call("AdobeCampaign", "fetchDeepLinkUrl", null).value);
        // The link is consumed by the first read. Later calls answer an empty string.
        assertEquals("", app.call("AdobeCampaign", "fetchDeepLinkUrl", null).value);
    }
}
