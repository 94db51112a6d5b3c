package com.sollario.feedapp;

import static com.sollario.feedapp.DartSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.chartbeat.androidsdk.Tracker;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.matheranalytics.listener.tracker.MListener;
import com.matheranalytics.listener.tracker.events.MPageView;
import com.parsely.parselyandroid.ParselyMetadata;
import com.parsely.parselyandroid.ParselyTracker;
import com.sollario.feedapp.analytics.MatherAnalyticsPlugin;
import com.segment.analytics.Traits;

import dotmetrics.analytics.Dotmetrics;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.piano.android.cxense.CxenseSdk;
import io.piano.android.cxense.model.CustomParameter;
import io.piano.android.cxense.model.PageViewEvent;
import io.piano.android.cxense.model.PerformanceEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {

    /**
     * Every successful plugin call must answer SUCCESS with the value true.
     */
    private static void assertSucceeds(DartExecutor.Reply reply) {
        assertEquals(DartExecutor.Reply.Status.SUCCESS, reply.status);
        assertEquals(true, reply.value);
    }

    @Test
    public void chartbeatTracksTheViewWithTheUserSectionsAndAuthors() {
        DartSide app = new DartSide();
        // accountId and siteId become the tracker's account id and domain.
        assertSucceeds(app.call("ChartbeatAnalyticsPlugin", "initialise", map("accountId", "1234", "siteId", "news.example")));

        assertSucceeds(app.call("ChartbeatAnalyticsPlugin", "trackEvent", map("viewId", "/politics/a1",
                "title", "Budget", "userStatus", "userPaid", "sections", "politics,news", "authors", "A. Writer")));

        assertEquals("1234", Tracker.accountId);
        assertEquals("news.example", Tracker.domain);
        Tracker.View view = Tracker.views.get(Tracker.views.size() - 1);
        assertEquals("/politics/a1", view.viewId);
        assertEquals("Budget", view.title);
        // The status "userPaid" is tracked as the user type "paid".
        assertEquals("paid", view.userType);
        assertEquals("politics,news", view.sections);
        assertEquals("A. Writer", view.authors);
        assertTrue(view.interacted);

        // Without a title no view is tracked, but the user status still changes.
        int views = Tracker.views.size();
        assertSucceeds(app.call("ChartbeatAnalyticsPlugin", "trackEvent", map("viewId", "/b2", "userStatus", "anonymous")));
        assertEquals(views, Tracker.views.size());
        assertEquals("anonymous", Tracker.userType);
        // Without a user status the view is tracked, and the user status stays.
        assertSucceeds(app.call("ChartbeatAnalyticsPlugin", "trackEvent", map("viewId", "/c3", "title", "Weather")));
        // Index views is the first view added after the count was taken.
        assertEquals("/c3", Tracker.views.get(views).viewId);
        // The user type set by the previous call carries over to this view.
        assertEquals("anonymous", Tracker.views.get(views).userType);
    }

    @Test
    public void comscoreStartsWithThePublisherAndNotifiesViewEventsWithTheLabels() {
        DartSide app = new DartSide();
        assertSucceeds(app.call("ComscoreAnalyticsPlugin", "initialise",
                map("publisherId", "900", "labels", map("cs_ucfr", "1"))));

        assertSame(RuntimeEnvironment.getApplication(), Analytics.context);
        List<PublisherConfiguration> publishers = Analytics.getConfiguration().publishers;
        PublisherConfiguration publisher = publishers.get(publishers.size() - 1);
        assertEquals("900", publisher.publisherId);
        // The publisher is configured with secure transmission and vce both on.
        assertTrue(publisher.secureTransmission && publisher.vce);

        assertSucceeds(app.call("ComscoreAnalyticsPlugin", "trackEvent", map("ns_category", "sport")));

        Map<String, String> event = Analytics.viewEvents.get(Analytics.viewEvents.size() - 1);
        assertEquals("sport", event.get("ns_category"));
        // The persistent label from initialise is merged into every view event.
        assertEquals("1", event.get("cs_ucfr"));

        // Back in the foreground, the app notifies a view event with only the persistent labels.
        int events = Analytics.viewEvents.size();
        app.controller.pause().resume();
        // Exactly one new event, carrying only cs_ucfr.
        assertEquals(List.of(Map.of("cs_ucfr", "1")), Analytics.viewEvents.subList(events, Analytics.viewEvents.size()));
    }

    @Test
    public void dotmetricsSwitchesToTheConfiguredEndpointWithTheKeyOrAnswers404() {
        DartSide app = new DartSide();

        // An empty key answers error code "404" and leaves the endpoint unset.
        DartExecutor.Reply noKey = app.call("DotmetricsAnalyticsPlugin", "initialise", map("dotmetricsApiKey", ""));
        assertEquals("404", noKey.errorCode);
        assertNull(Dotmetrics.endpoint);

        assertSucceeds(app.call("DotmetricsAnalyticsPlugin", "initialise", map("dotmetricsApiKey", "k1")));
        // The key is passed as the apiKey query parameter of the configured endpoint.
        assertEquals("http://localhost/analytics/config?apiKey=k1", Dotmetrics.endpoint);
    }

    @Test
    public void ga360SendsScreenViewsAndEventsWithDimensionsAndMetrics() {
        DartSide app = new DartSide();
        // A missing uaCode answers an error naming the field.
        assertEquals("uaCode is null", app.call("GA360AnalyticsPlugin", "initialise", map()).errorMessage);
        assertSucceeds(app.call("GA360AnalyticsPlugin", "initialise", map("uaCode", "UA-1-1")));
        // Keys are dimension and metric indexes. Dimension 3 is sent as "&cd3" and metric 2 as
        // "&cm2".
        HashMap<Integer, String> dimensions = new HashMap<>();
        dimensions.put(3, "sport");
        HashMap<Integer, String> metrics = new HashMap<>();
        metrics.put(2, "5");

        assertSucceeds(app.call("GA360AnalyticsPlugin", "trackEvent", map("name", "home", "type", "screenView",
                "params", map("screen_name", "Home"), "dimensions", dimensions, "metrics", metrics)));
        assertSucceeds(app.call("GA360AnalyticsPlugin", "trackEvent", map("name", "share", "type", "click",
                "params", map("category", "article", "action", "share", "label", "a1", "pageTitle", "Budget"),
                "dimensions", dimensions, "metrics", metrics)));
        // A call without metrics answers an error and sends no hit, so exactly two hits are
        // expected below.
        assertEquals("trackingMetrics is null", app.call("GA360AnalyticsPlugin", "trackEvent",
                map("name", "x", "type", "click", "params", map(), "dimensions", dimensions)).errorMessage);

        List<com.google.android.gms.analytics.Tracker> trackers =
                GoogleAnalytics.getInstance(app.activity).trackers;
        // The last tracker is taken because trackers accumulate across initialise calls.
        com.google.android.gms.analytics.Tracker tracker = trackers.get(trackers.size() - 1);
        assertEquals("UA-1-1", tracker.trackingId);
        assertEquals(2, tracker.sentHits.size());
        Map<String, String> screenView = tracker.sentHits.get(0);
        assertEquals("screenview", screenView.get("&t"));
        // screen_name is sent as the screen name parameter "&cd".
        assertEquals("Home", screenView.get("&cd"));
        assertEquals("sport", screenView.get("&cd3"));
        assertEquals("5", screenView.get("&cm2"));
        Map<String, String> event = tracker.sentHits.get(1);
        assertEquals("event", event.get("&t"));
        assertEquals("article", event.get("&ec"));
        assertEquals("share", event.get("&ea"));
        assertEquals("a1", event.get("&el"));
        // No value was given, yet the event carries the value 1.
        assertEquals("1", event.get("&ev"));
        assertEquals("Budget", event.get("&dt"));
        assertEquals("sport", event.get("&cd3"));
    }

    @Test
    public void matherTracksThePageViewWithTheArticleFields() throws Exception {
        DartSide app = new DartSide();
        // Initialise without marketId must leave the listener untouched, whatever it was before.
        MListener before = MatherAnalyticsPlugin.mListener;
        assertSucceeds(app.call("matherAnalytics", "initialise", map("cookieDomain", "example.com", "customerId", "c1")));
        assertSame(before, MatherAnalyticsPlugin.mListener);

        assertSucceeds(app.call("matherAnalytics", "initialise",
                map("cookieDomain", "example.com", "customerId", "c1", "marketId", "m1")));
        // Neither date fits the default pattern, so both are parsed again as dd/MM/yyyy.
        assertSucceeds(app.call("matherAnalytics", "trackPage", map("documentTitle", "Budget", "articleId", "a1",
                "section", "politics", "pageUrl", "https://news.example/a1",
                "articlePublishTime", "24/12/2023", "articleUpdateTime", "25/12/2023")));

        MListener listener = MatherAnalyticsPlugin.mListener;
        assertSame(app.activity, listener.activity);
        assertEquals("m1", listener.marketId);
        // Index 0 assumes this is the first page view on the listener built by the second
        // initialise.
        MPageView pageView = listener.trackedEvents.get(0);
        assertEquals("Budget", pageView.pageTitle);
        assertEquals("a1", pageView.articleId);
        assertEquals("politics", pageView.section);
        assertEquals("https://news.example/a1", pageView.pageUrl);
        assertEquals("", pageView.email);
        // Parsed dates have a zero time, so comparing against whole days matches.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.parse("2023-12-24"), pageView.articlePublishTime);
        assertEquals(day.parse("2023-12-25"), pageView.articleUpdateTime);
    }

    @Test
    public void parselyTracksPageviewsEngagementAndVideo() throws Exception {
        DartSide app = new DartSide();
        assertSucceeds(app.call("ParselyAnalyticsPlugin", "initialise", map("siteId", "news.example")));
        // A configuration change, and then a new activity, that the engine outlives: the plugin
        // still answers after them.
        app.engine.detachFromActivityForConfigChanges();
        app.engine.attachToActivity(app.activity);
        app.engine.detachFromActivity();
        app.engine.attachToActivity(app.activity);
        // The tracker is read after the re-attach calls, so the events must reach this shared
        // instance.
        ParselyTracker tracker = ParselyTracker.sharedInstance();
        ArrayList<String> authors = new ArrayList<>(List.of("A. Writer"));
        HashMap<String, Object> metaData = map("link", "https://news.example/a1", "title", "Budget",
                "authors", authors, "section", "politics", "pub_date", "24/12/2023:10/30/00");

        assertSucceeds(app.call("ParselyAnalyticsPlugin", "trackEvent", map("url", "https://news.example/a1",
                "urlRef", "https://news.example/", "metaData", metaData, "extraData", map("plan", "gold"))));

        Map<String, Object> pageview = tracker.eventQueue.get(tracker.eventQueue.size() - 1);
        assertEquals("pageview", pageview.get("action"));
        assertEquals("https://news.example/", pageview.get("urlref"));
        assertEquals(map("plan", "gold"), pageview.get("data"));
        ParselyMetadata metadata = (ParselyMetadata) pageview.get("metadata");
        assertEquals("https://news.example/a1", metadata.link);
        assertEquals(authors, metadata.authors);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("24/12/2023 10:30"), metadata.pubDate.getTime());
        // A pageview also starts engagement tracking for its URL.
        assertEquals("https://news.example/a1", tracker.engagedUrl);

        // A duration that is no whole number skips the video.
        int queued = tracker.eventQueue.size();
        assertSucceeds(app.call("ParselyAnalyticsPlugin", "trackVideo", map("url", "https://news.example/v1",
                "videoId", "v1", "duration", "12.5", "metaData", metaData, "extraData", map())));
        assertEquals(queued, tracker.eventQueue.size());

        assertSucceeds(app.call("ParselyAnalyticsPlugin", "trackVideo", map("url", "https://news.example/v1",
                "videoId", "v1", "duration", "120", "metaData", metaData, "extraData", map())));
        assertEquals("videostart", tracker.eventQueue.get(queued).get("action"));
        assertEquals("https://news.example/v1", tracker.playingVideoUrl);
        assertSucceeds(app.call("ParselyAnalyticsPlugin", "pauseVideo", null));
        // pauseVideo stops the playing video, so no video URL is left set.
        assertNull(tracker.playingVideoUrl);
    }

    @Test
    public void segmentClientReceivesTrackScreenAndIdentify() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        String writeKey = "testWriteKey";
        // Segment's cached project settings, so that it fetches none; its upload host is this
        // machine, where nothing answers, should a timed flush come.
        context.getSharedPreferences("analytics-android-" + writeKey, 0).edit()
                .putString("project-settings-plan-" + writeKey, "{\"integrations\":{\"Segment.io\":{\"apiKey\":\""
                        + writeKey + "\",\"apiHost\":\"localhost:1/v1\"}},\"plan\":{},\"timestamp\":"
                        + System.currentTimeMillis() + "}")
                .commit();
        DartSide app = new DartSide();

        assertSucceeds(app.call("segmentChannel", "initialise", map("writeKey", writeKey)));
        // As for Parse.ly, a configuration change that the engine outlives.
        app.engine.detachFromActivityForConfigChanges();
        app.engine.attachToActivity(app.activity);
        assertSucceeds(app.call("segmentChannel", "track", map("eventName", "Article Read",
                "properties", map("id", "a1"), "options", map("plan", "gold"))));
        assertSucceeds(app.call("segmentChannel", "screen", map("screenName", "Home",
                "properties", map("tab", "top"), "options", map("Braze", false))));
        assertSucceeds(app.call("segmentChannel", "identify", map("userId", "u1",
                "traits", map("email", "u1@news.example"), "options", map("Braze", true))));

        // The payloads that the Segment integration queued for sending.
        File queue = new File(context.getDir("segment-disk-queue", 0), writeKey);
        // A one-element array so the lambda below can store the file contents.
        String[] queued = {""};
        // The queue file is written in the background and may not exist yet. A read error just
        // means poll again, until the last call, identify, appears.
        DartSide.idleUntil(() -> {
            try {
                queued[0] = new String(Files.readAllBytes(queue.toPath()), StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                return false;
            }
            return queued[0].contains("\"type\":\"identify\"");
        }, 10000);
        // Each event with its properties, and the call's options as the integration options.
        assertTrue(queued[0].contains("\"integrations\":{\"All\":{\"plan\":\"gold\"}}"));
        assertTrue(queued[0].contains("\"event\":\"Article Read\",\"properties\":{\"id\":\"a1\"}"));
        assertTrue(queued[0].contains("\"integrations\":{\"All\":{\"Braze\":false}}"));
        assertTrue(queued[0].contains("\"name\":\"Home\",\"properties\":{\"tab\":\"top\"}"));
        assertTrue(queued[0].contains("\"integrations\":{\"All\":{\"Braze\":true}}"));
        Traits traits = com.segment.analytics.Analytics.with(context).getAnalyticsContext().traits();
        assertEquals("u1", traits.userId());
        assertEquals("u1@news.example", traits.email());
    }

    @Test
    public void pianoPushesPageViewsAndPerformanceEventsOnlyOnceInitialised() {
        DartSide app = new DartSide();
        // The live event queue is taken before any push and checked afterwards.
        List<io.piano.android.cxense.model.Event> pushed = CxenseSdk.getInstance().getEventQueue();
        // Before initialise, trackPage still answers true but pushes nothing.
        assertSucceeds(app.call("PianoAnalyticsPlugin", "trackPage", map("configKey", "a0")));
        assertEquals(0, pushed.size());

        assertSucceeds(app.call("PianoAnalyticsPlugin", "initialise", map("pianoUsername", "user",
                "pianoApiKey", "key", "pianoPersistedId", "pid", "pianoSiteId", "site1")));
        assertSucceeds(app.call("PianoAnalyticsPlugin", "trackPage", map("configKey", "a1", "section", "news")));
        assertSucceeds(app.call("PianoAnalyticsPlugin", "trackEvent", map("eventType", "click", "configKey", "a1")));

        // The persisted id from initialise is used as the DMP persistent id.
        assertEquals("pid", CxenseSdk.getInstance().getConfiguration().getCredentialsProvider().getDmpPushPersistentId());
        PageViewEvent pageView = (PageViewEvent) pushed.get(0);
        assertEquals("site1", pageView.getSiteId());
        assertEquals("a1", pageView.getContentId());
        assertTrue(pageView.getCustomParameters().containsAll(
                List.of(new CustomParameter("configKey", "a1"), new CustomParameter("section", "news"))));
        PerformanceEvent event = (PerformanceEvent) pushed.get(1);
        assertEquals("click", event.getEventType());
        // The event's configKey is sent as prnd.
        assertEquals("a1", event.getPrnd());
        // The origin is fixed by the plugin, not passed from Dart.
        assertEquals("xyz-mobile", event.getOrigin());
        assertTrue(event.getCustomParameters().contains(new CustomParameter("eventType", "click")));
    }
}
