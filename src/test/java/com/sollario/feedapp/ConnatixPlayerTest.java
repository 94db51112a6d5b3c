/*
 * Drives the two player view types through their method channels as the Dart side would, and uses
 * Robolectric's shadow WebView to capture the pages and scripts the player hands over. create()
 * builds a fresh DartSide and one view. The helpers then send a call, idle the main looper so the
 * handler runs, and answer the pending JavaScript callback themselves. The tests check the replies
 * sent to Dart for values and error messages, and the calls made into Dart for events.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.quadator.connatixplayersdk.external.ConnatixPlayer;
import com.quadator.connatixplayersdk.internal.managers.WebPlayerInterface;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The video player views as the Dart side drives them. The WebView runs no JavaScript here: the
 * tests read what the player hands it and answer as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnatixPlayerTest {
    private static final String ELEMENTS = "com.quadator.connatix_player_sdk_flutter/elements_player";
    private static final String PLAYSPACE = "com.quadator.connatix_player_sdk_flutter/playspace_player";
    /**
     * A minimal player config. Its ids reappear in the loaded page's script url and cnx() call, as
     * the first test checks.
     */
    private static final String CONFIG = "{\"playerId\": \"player-1\", \"customerId\": \"customer-1\", \"_appSettings\": "
            + "{\"domainURL\": \"https://news.example\", \"storeURL\": \"https://store.example/app\", "
            + "\"appCategories\": [\"news\"], \"appPrivacyPolicy\": 1, \"appIsPaid\": 0}}";

    private DartSide app;
    private String channel;
    private WebView webView;

    private void create(String viewType) {
        app = new DartSide();
        ConnatixPlayer player = (ConnatixPlayer) app.engine.getPlatformViewsController().createView(viewType, null).getView();
        // Each test makes a single view on a new DartSide, and that view's channel is the view
        // type with the suffix _0.
        channel = viewType + "_0";
        webView = player.getPlayerWebView();
    }

    private ShadowWebView.LoadDataWithBaseURL load(String method) {
        return load(method, CONFIG);
    }

    private ShadowWebView.LoadDataWithBaseURL load(String method, String config) {
        app.dart.callFromDart(channel, method, config);
        // Loading is asynchronous, so this waits up to 5 seconds for a loadDataWithBaseURL call
        // before reading it.
        DartSide.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null, 5000);
        return shadowOf(webView).getLastLoadDataWithBaseURL();
    }

    /** Calls a method and answers its script as the page does a statement, with no value. */
    private String scriptFor(String method, Object arguments) {
        app.dart.callFromDart(channel, method, arguments);
        // The call is handled on the main looper. Idling runs it, and answering "null" completes
        // the script so that the method's reply to Dart is sent.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Calls a getter and answers its script with the value the page returns. */
    private DartExecutor.Reply pageAnswers(String method, String value) {
        DartExecutor.Reply reply = app.dart.callFromDart(channel, method, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is the JSON text that evaluateJavascript would deliver, and the handler turns
        // it into the reply's value.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        return reply;
    }

    private WebPlayerInterface page() {
        // The object the player registered under androidSDKInterface. Calling it acts out the
        // page's side of the bridge.
        return (WebPlayerInterface) shadowOf(webView).getJavascriptInterface("androidSDKInterface");
    }

    @Test
    public void elementsConfigLoadsThePlayerPageBuiltFromIt() {
        create(ELEMENTS);

        ShadowWebView.LoadDataWithBaseURL page = load("setElementsConfig");

        // The page is loaded with this base url, so its protocol-relative script sources such as
        // //cd... resolve over https.
        assertEquals("https://connatix.com", page.baseUrl);
        assertTrue(page.data, page.data.contains("src=\"//cd.connatix.com/connatix.player.omid.js?cid=customer-1\""));
        assertTrue(page.data.contains("cnx({\"playerId\":\"player-1\",\"customerId\":\"customer-1\""));
        // The config has no bundleID, so this value matches the app's package name.
        assertTrue(page.data.contains("\"bundleID\":\"com.sollario.feedapp\""));
        assertTrue(page.data.contains("<script src=\"//cds.connatix.com/p/plugins/connatix.omsdk.validation.verification-1.4.2.js\" >"));
    }

    @Test
    public void elementsControlsHandThePlayerTheirJavascript() {
        create(ELEMENTS);

        assertEquals("window.player.play();", scriptFor("play", null));
        assertEquals("window.player.pause();", scriptFor("pause", null));
        // 1.5 comes out as 1.0, so the volume is capped at 1.0.
        assertEquals("window.player.setVolume(1.0);", scriptFor("setVolume", 1.5));
        assertEquals("window.player.setQuality(720);", scriptFor("setQuality", 720));
        // The subtitle JSON is parsed and written back compactly, keeping its key order.
        assertEquals("window.player.setSubtitle({\"file\":\"https://cdn.example/en.vtt\",\"type\":0,\"code\":\"en\",\"title\":\"English\"});",
                scriptFor("setSubtitle", "{\"file\": \"https://cdn.example/en.vtt\", \"type\": 0, \"code\": \"en\", \"title\": \"English\"}"));
    }

    @Test
    public void elementsGettersAnswerDartWithWhatThePageReturns() {
        create(ELEMENTS);

        DartExecutor.Reply quality = pageAnswers("getQuality", "720");
        assertEquals("window.player.getQuality();", shadowOf(webView).getLastEvaluatedJavascript());
        DartExecutor.Reply duration = pageAnswers("getVideoDuration", "42.5");

        // The page's "720" reaches Dart as an integer and "42.5" as a double.
        assertEquals(720, quality.value);
        assertEquals(42.5, duration.value);
    }

    /** Calls a getter; the page reports a console error, then its script returns value. */
    private DartExecutor.Reply pageFails(String method, String value) {
        DartExecutor.Reply reply = app.dart.callFromDart(channel, method, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A console error logged while the getter waits turns its reply into an error, whatever
        // value the script returns afterwards.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("player is not ready", "", 1, ConsoleMessage.MessageLevel.ERROR));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        return reply;
    }

    @Test
    public void aConsoleErrorOfThePageReachesDartAsAnErrorAndOnlyOnce() {
        create(ELEMENTS);

        DartExecutor.Reply details = pageFails("getVideoDetails", "null");
        DartExecutor.Reply quality = pageFails("getQuality", "720");

        assertEquals(DartExecutor.Reply.Status.ERROR, details.status);
        assertEquals("Error getting the video details: player is not ready", details.errorMessage);
        assertEquals(DartExecutor.Reply.Status.ERROR, quality.status);
        // Each reply names its own getter in the message, with the console text after the colon.
        assertEquals("Error getting video quality: player is not ready", quality.errorMessage);
    }

    @Test
    public void aMalformedConfigIsAnErrorAndLoadsNothing() {
        create(ELEMENTS);

        // The config is cut off in the middle of an object, so parsing fails before any page is
        // built.
        DartExecutor.Reply reply = app.call(channel, "setElementsConfig", "{\"playerId\": ");

        assertEquals(DartExecutor.Reply.Status.ERROR, reply.status);
        assertEquals("", reply.errorCode);
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aGetterBeforeAnyConfigGetsNoValueAndAnswersAnError() {
        create(ELEMENTS);

        // With no config loaded the page answers null, which the index getter cannot parse as a
        // number.
        DartExecutor.Reply reply = pageAnswers("getVideoIndex", "null");

        assertEquals(DartExecutor.Reply.Status.ERROR, reply.status);
        assertTrue(reply.errorMessage, reply.errorMessage.startsWith("Error getting current video index: java.lang.NumberFormatException"));
    }

    @Test
    public void playspaceStoryCallsRunThroughThePlayer() {
        create(PLAYSPACE);

        // replaceFirst("}$") replaces the config's final brace, which adds settings as a top-level
        // key: ...\"appIsPaid\": 0}, \"settings\": {\"customization\": {\"closedButtonState\":
        // 1}}}.
        String page = load("setPlayspaceConfig", CONFIG.replaceFirst("}$", ", \"settings\": {\"customization\": {\"closedButtonState\": 1}}}")).data;
        assertTrue(page.contains("src=\"//cd.connatix.com/connatix.playspace.omid.js?cid=customer-1\""));
        assertTrue(page, page.contains("\"closedButtonState\":1"));
        assertEquals("window.player.setStoryPosition(2);", scriptFor("setStoryPosition", 2));
        assertEquals("window.player.setLayout(1);", scriptFor("setLayout", 1));
        // The arguments travel as a list of index and label. The apostrophe in the label is
        // escaped so the single-quoted JavaScript string stays intact.
        assertEquals("window.player.setCtaLabel(0, 'Don\\'t miss');", scriptFor("setCtaLabel", new java.util.ArrayList<>(List.of(0, "Don't miss"))));
        assertEquals(3, pageAnswers("getStoryPosition", "3").value);
        // A list answer comes back to Dart as compact JSON text, with null fields kept.
        assertEquals("[{\"title\":\"Story\",\"duration\":5,\"clickUrl\":null}]",
                pageAnswers("getStoryMetadata", "[{\"title\": \"Story\", \"duration\": 5, \"clickUrl\": null}]").value);
    }

    @Test
    public void eventsListenedForReachDartUntilRemoved() {
        create(ELEMENTS);
        // An event asked for before the player renders is registered only after the page reports
        // playerRendered, as the next assertion checks.
        app.dart.callFromDart(channel, "listenFor", new java.util.ArrayList<>(List.of("play", false)));
        shadowOf(Looper.getMainLooper()).idle();

        page().playerIsRendered("playerRendered");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("window.playDestroy = window.player.on('play', "));
        // The page's event payload reaches Dart as a map keyed by the event name.
        page().getPlayerEvent("play", "{\"muted\": true}");
        shadowOf(Looper.getMainLooper()).idle();

        List<DartExecutor.DartCall> calls = app.callsToDart(channel);
        assertEquals("onPlayerEvent", calls.get(0).method);
        Map<String, Object> payload = new HashMap<>();
        payload.put("muted", true);
        assertEquals(Map.of("play", payload), calls.get(0).arguments);
        assertEquals("window.playDestroy(); window.playDestroy = undefined;", scriptFor("remove", "play"));

        // With several names, the last script evaluated is the registration of the last name in
        // the list.
        assertTrue(scriptFor("listenForMore", new java.util.ArrayList<>(List.of("pause", "volumeChanged")))
                .startsWith("window.volumeChangedDestroy = window.player.on('volumeChanged', "));
        // listenForAllEvents registers layoutChanged last, and removeAllEvents also removes it
        // last.
        assertTrue(scriptFor("listenForAllEvents", null).startsWith("window.layoutChangedDestroy = window.player.on('layoutChanged', "));
        assertEquals("window.layoutChangedDestroy(); window.layoutChangedDestroy = undefined;", scriptFor("removeAllEvents", null));
        // After removeAllEvents, an event can be listened for again.
        assertTrue(scriptFor("listenForMore", new java.util.ArrayList<>(List.of("volumeChanged")))
                .startsWith("window.volumeChangedDestroy = window.player.on('volumeChanged', "));
    }

    @Test
    public void stopPlayerEndsTheSessionAndClearsThePage() {
        create(ELEMENTS);
        load("setElementsConfig");
        page().playerIsRendered("playerRendered");
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Rendering registers one network callback with the connectivity service, and stopping the
        // player has to unregister it.
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());

        assertEquals(DartExecutor.Reply.Status.SUCCESS, app.call(channel, "stopPlayer", null).status);
        // One second of idle time lets any work that the stop posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());
        // The page is cleared by loading empty data into the WebView.
        assertEquals("", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }
}
