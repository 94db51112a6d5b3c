/*
 * Drives two consent channels. CMPConsent starts CMPConsentActivity to show a Sourcepoint campaign
 * message or privacy manager, and reports the banner type of the consents to Dart.
 * UserConsentPlugin starts OTInitializerActivity, answers its start result, and passes
 * per-category consent to Dart through receivers that MainActivity registers on the application.
 * Views are found by tag: campaign type, action type, category id or visible text. A system
 * property set before and cleared after each test gives every activity its own context. This lets
 * a finished screen's receivers be told apart from the application's.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.sollario.feedapp.cmpConsentBanner.CMPConsentActivity;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.exposed.ActionType;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Maps category names to ids. Dart receives one map per id with "1" or "0", and C0001
     * (essential) stays "1" even after Reject all.
     */
    private static final String CATEGORIES = "{\"essential\": \"C0001\", \"performance\": \"C0002\", "
            + "\"functional\": \"C0003\", \"targeting\": \"C0004\", \"social\": \"C0005\"}";

    /**
     * Holds the screen the latest callConsent started, for the test to tap and inspect.
     */
    private Activity consentScreen;

    /** Each activity gets its own context, as on a device (Robolectric shares one by default). */
    @Before
    public void contextPerActivity() {
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void sharedContext() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void cmpInitShowsTheMessageAndReportsTheBannerTypeOfTheConsents() {
        DartSide app = new DartSide();
        // The reply is kept so it can be checked only after the consent screen's result has been
        // handed back.
        DartExecutor.Reply reply = app.dart.callFromDart("CMPConsent", "init", DartSide.map("accountId", "22",
                "propertyId", "3344", "pmId", "55", "propertyName", "news.example", "ccpaGroupPMId", "66"));
        Intent started = DartSide.nextStartedActivity(app.activity);
        Activity cmp = start(CMPConsentActivity.class, started);

        // In the US (the default locale) the CCPA campaign applies and its message shows.
        DartSide.idleUntil(() -> find(cmp, CampaignType.CCPA) != null, 2000);
        // Accepting the CCPA message is what makes the screen report its banner type and finish.
        find(cmp, ActionType.ACCEPT_ALL).performClick();
        DartSide.idleUntil(() -> !app.callsToDart("CMPConsent").isEmpty(), 2000);

        DartExecutor.DartCall call = app.callsToDart("CMPConsent").get(0);
        assertEquals("consentBannerType", call.method);
        // The banner type is sent as a call to Dart with consentType, apart from the init reply.
        assertEquals(Map.of("consentType", "CCPA"), call.arguments);
        assertTrue(cmp.isFinishing());
        // Robolectric does not return results by itself, so the finished screen's result is passed
        // to MainActivity by hand before the init reply is checked.
        shadowOf(app.activity).receiveResult(started, shadowOf(cmp).getResultCode(), shadowOf(cmp).getResultIntent());
        assertEquals(DartExecutor.Reply.Status.SUCCESS, reply.status);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void cmpInitWhereNoCampaignAppliesReportsRow() {
        DartSide app = new DartSide();
        app.dart.callFromDart("CMPConsent", "init", DartSide.map("accountId", "22", "propertyId", "3344",
                "pmId", "55", "propertyName", "news.example"));
        Activity cmp = start(CMPConsentActivity.class, DartSide.nextStartedActivity(app.activity));
        DartSide.idleUntil(() -> !app.callsToDart("CMPConsent").isEmpty(), 2000);

        assertEquals(Map.of("consentType", "ROW"), app.callsToDart("CMPConsent").get(0).arguments);
        assertTrue(cmp.isFinishing());
    }

    @Test
    public void cmpInitWithSettingsTheLibraryRefusesEndsTheConsentAndAnswers() {
        DartSide app = new DartSide();
        // With a non-numeric account id the library refuses the settings, so the screen finishes
        // during setup. After its result returns, init still answers with success.
        DartExecutor.Reply reply = app.dart.callFromDart("CMPConsent", "init", DartSide.map("accountId", "account-22",
                "propertyId", "3344", "pmId", "55", "propertyName", "news.example"));
        Intent started = DartSide.nextStartedActivity(app.activity);
        Activity cmp = start(CMPConsentActivity.class, started);

        assertTrue(cmp.isFinishing());
        shadowOf(app.activity).receiveResult(started, shadowOf(cmp).getResultCode(), shadowOf(cmp).getResultIntent());
        assertEquals(DartExecutor.Reply.Status.SUCCESS, reply.status);
    }

    @Test
    public void cmpLoadSettingsOpensThePrivacyManagerOfTheBannerType() {
        DartSide app = new DartSide();
        // loadSettings with consentBannerType GDPR opens the GDPR privacy manager instead of a
        // campaign message.
        app.dart.callFromDart("CMPConsent", "loadSettings", DartSide.map("accountId", "22", "propertyId", "3344",
                "pmId", "55", "propertyName", "news.example", "gdprGroupPMId", "77", "ccpaGroupPMId", "66",
                "consentBannerType", "GDPR"));
        Activity cmp = start(CMPConsentActivity.class, DartSide.nextStartedActivity(app.activity));
        DartSide.idleUntil(() -> find(cmp, CampaignType.GDPR) != null, 2000);

        // Dismissing the privacy manager finishes the screen but sends nothing to Dart.
        find(cmp, ActionType.PM_DISMISS).performClick();
        assertTrue(cmp.isFinishing());
        assertTrue(app.callsToDart("CMPConsent").isEmpty());
    }

    @Test
    public void initialiseAndShowStartsTheSdkAndShowsTheBanner() {
        DartSide app = new DartSide();
        // A configuration change that the engine outlives: the plugin still answers after it.
        app.engine.detachFromActivityForConfigChanges();
        // Reattaching to the same activity is the second half of the configuration change the
        // plugin must outlive.
        app.engine.attachToActivity(app.activity);
        DartExecutor.Reply reply = callConsent(app, "initialiseAndShow", consentArguments("initialise"));

        assertEquals(true, reply.value);
        // The consent screen shows a view tagged with the text "Cookie settings".
        assertNotNull(find(consentScreen, "Cookie settings"));
    }

    @Test
    public void privacySettingsShowsThePreferenceCentreAndTheChoiceReachesDart() {
        DartSide app = new DartSide();
        // The handler is set before the call so none of the five statuses is missed.
        List<Object> received = receive(app);
        DartExecutor.Reply reply = callConsent(app, "privacySettings", consentArguments("privacySettings"));

        assertEquals(true, reply.value);
        // Turning on C0004 (targeting) and confirming gives five statuses in id order, with only
        // C0001 and C0004 at "1".
        find(consentScreen, "C0004").performClick();
        find(consentScreen, "Confirm my choices").performClick();
        assertTrue(consentScreen.isFinishing());
        DartSide.idleUntil(() -> received.size() == 5, 2000);
        assertEquals(List.of(Map.of("C0001", "1"), Map.of("C0002", "0"), Map.of("C0003", "0"),
                Map.of("C0004", "1"), Map.of("C0005", "0")), received);

        // MainActivity unregisters them from the application context when it ends.
        app.controller.pause().stop().destroy();
        // Destroying MainActivity must leave no application receiver for a category action such as
        // C0004.
        assertFalse(shadowOf(app.activity.getApplication()).hasReceiverForIntent(new Intent("C0004")));
    }

    @Test
    public void consentPerCategoryReachesDart() {
        DartSide app = new DartSide();
        List<Object> received = receive(app);
        callConsent(app, "initialiseAndShow", consentArguments("initialise"));

        // Reject all sets every category to "0" except C0001, which stays "1".
        find(consentScreen, "Reject all").performClick();
        DartSide.idleUntil(() -> received.size() == 5, 2000);

        assertEquals(List.of(Map.of("C0001", "1"), Map.of("C0002", "0"), Map.of("C0003", "0"),
                Map.of("C0004", "0"), Map.of("C0005", "0")), received);
        assertTrue(consentScreen.isFinishing());
        // The receivers are the application's: Android would drop the finished screen's own.
        for (String action : List.of("C0001", "C0002", "C0003", "C0004", "C0005", "OTConsentUpdated")) {
            // Checking the finished screen's own context is possible only because each activity
            // got its own context in contextPerActivity.
            shadowOf(app.activity.getApplication()).assertNoBroadcastListenersOfActionRegistered((ContextWrapper) consentScreen, action);
        }
    }

    @Test
    public void consentWithoutDomainDataStartsNothingAndAFailedStartAnswersFalse() {
        DartSide app = new DartSide();
        // Without domainURL and categories nothing is started, and the reply stays NONE because it
        // is never answered.
        DartExecutor.Reply noDomain = app.dart.callFromDart("UserConsentPlugin", "initialiseAndShow",
                DartSide.map("domainId", "0f3c2a1e-5b6d-4c7e-8f90-a1b2c3d4e5f6", "via", "initialise"));
        assertNull(DartSide.nextStartedActivity(app.activity));
        assertEquals(DartExecutor.Reply.Status.NONE, noDomain.status);

        // A copy of the full arguments with only domainId changed: the screen does start, but the
        // SDK start fails.
        HashMap<String, Object> unknownDomain = consentArguments("initialise");
        unknownDomain.put("domainId", "not-a-domain");
        DartExecutor.Reply reply = callConsent(app, "initialiseAndShow", unknownDomain);

        // The failed start answers false, and the screen finishes without showing Accept all.
        assertEquals(false, reply.value);
        assertNull(find(consentScreen, "Accept all"));
        assertTrue(consentScreen.isFinishing());
    }

    /** The consent statuses that native code sends Dart as initialiseAndShow calls. */
    private static List<Object> receive(DartSide app) {
        List<Object> received = new ArrayList<>();
        // Each call's arguments are copied into a new map, so later changes to the call cannot
        // alter what was recorded.
        app.dart.setDartHandler("UserConsentPlugin", (call, result) -> received.add(new HashMap<>((Map<?, ?>) call.arguments)));
        return received;
    }

    /** Calls method as Dart would, starts the consent screen it opened and waits for the SDK's start result. */
    private DartExecutor.Reply callConsent(DartSide app, String method, HashMap<String, Object> arguments) {
        DartExecutor.Reply reply = app.dart.callFromDart("UserConsentPlugin", method, arguments);
        // Every call replaces consentScreen with the screen it started, and fails if that intent
        // did not target OTInitializerActivity.
        consentScreen = start(OTInitializerActivity.class, DartSide.nextStartedActivity(app.activity));
        // Waits up to two seconds for any answer, true or false; the caller checks which.
        DartSide.idleUntil(() -> reply.status != DartExecutor.Reply.Status.NONE, 2000);
        return reply;
    }

    private static HashMap<String, Object> consentArguments(String via) {
        return DartSide.map("domainURL", "cdn.consent.example", "domainId", "0f3c2a1e-5b6d-4c7e-8f90-a1b2c3d4e5f6",
                "via", via, "categories", CATEGORIES);
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // Fails early if the intent starts a different activity, before Robolectric builds one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View find(Activity activity, Object tag) {
        // Searches the whole window and returns null when no view has the tag, which tests use
        // both to poll and to prove a view is absent.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }
}
