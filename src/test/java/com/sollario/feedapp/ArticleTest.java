/*
 * Tests the article screens that Dart opens through the ArticleSDK channel. webViewData builds the
 * JSON Dart sends, with one page per access level. open checks that loadarticle returns true and
 * that the class started suits the device's memory, then builds the requested screen from that
 * same intent. OnEachScreen runs every test once on WebViewFull and once on WebViewFullSimple,
 * while OnWebViewFull covers the file chooser. Calls back to Dart are read through methods as
 * "method arguments" strings.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sollario.feedapp.gallery.GalleryActivity;
import com.sollario.feedapp.models.Cookies;
import com.sollario.feedapp.utils.Utils;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Enclosed runs each nested class as its own test class, each with the runner named on it.
 */
@RunWith(Enclosed.class)
public class ArticleTest {

    /**
     * A template page whose {{{...}}} placeholders and StyleFont1Name font the screens fill in;
     * the load test checks the results, e.g. zoom 1.2 from textSizeMultiplier.
     */
    static final String PAGE = "<html><head></head><body><h1 style=\"font-family: StyleFont1Name\">Title</h1>"
            + "<p style=\"zoom: {{{fontMultiplier}}}\" class=\"{{{User.MeteringExceded}}}\">Body</p></body></html>";

    /** The webViewData JSON that Dart sends: pages of the given access levels, metered at most 3. */
    static String webViewData(String loginState, int startIndex, int meteringStartCount, String... accessLevels) {
        List<Map<String, Object>> pages = new ArrayList<>();
        // Every page has the same HTML, title, share link and two gallery items, the second
        // without a caption.
        for (String accessLevel : accessLevels) {
            pages.add(DartSide.map("htmlContent", PAGE, "accessLevel", accessLevel, "title", "Story",
                    "shareLink", "https://example.com/story", "galleryItems", List.of(
                            DartSide.map("image", image("first.png"), "imageCaption", "<span>First</span>"),
                            DartSide.map("image", image("second.png")))));
        }
        // One font for all five roles; the loaded page shows it as Merriweather, weight 700,
        // rgb(0,0,0).
        Map<String, Object> font = DartSide.map("name", "Georgia-Bold", "color", "0,0,0");
        // Besides the pages, the JSON carries utm_source=app to add to outgoing links, the user
        // token t0k, a session cookie with value abc, and a metering maximum of 3.
        return new Gson().toJson(DartSide.map("webViewPages", pages,
                "externalQueryParam", DartSide.map("utm_source", "app"),
                "webViewProperties", DartSide.map("startIndex", startIndex, "loginState", loginState,
                        "entitlements", "", "userToken", "t0k", "meteringStartCount", meteringStartCount, "meteringMaxCount", 3,
                        "jumpToLoginOnMeteringExceded", true, "hasPageBrowser", true, "textSizeMultiplier", 1.2,
                        "cookies", List.of(DartSide.map("name", "session", "value", "abc", "domain", "example.com", "path", "/")),
                        "fonts", DartSide.map("headline", font, "body", font, "author", font, "subheadline", font,
                                "imagecaption", font))));
    }

    /** Where a gallery image of that name is kept (GalleryTest writes it). */
    static String image(String name) {
        // Only the path is built here; nothing is written.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
    }

    /** Dart asks for the articles: the screen that the device's memory calls for is started; screen opens on its intent. */
    static WebViewBaseActivity open(DartSide app, Object arguments, Class<? extends WebViewBaseActivity> screen) {
        assertEquals(true, app.call("ArticleSDK", "loadarticle", arguments).value);
        Intent intent = DartSide.nextStartedActivity(app.activity);
        // Devices with at most 3 GB of memory get WebViewFullSimple, others WebViewFull.
        Class<?> forThisDevice = Utils.getMemorySizeInBytes() <= Utils.gbToBytes(3) ? WebViewFullSimple.class : WebViewFull.class;
        assertEquals(forThisDevice.getName(), intent.getComponent().getClassName());
        // setClass points the intent at the screen under test, so both classes get the same extras
        // whichever one this device would start.
        WebViewBaseActivity activity = Robolectric.buildActivity(screen, intent.setClass(app.activity, screen)).setup().get();
        // Runs work the screen posted during setup before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static WebView shownPage(WebViewBaseActivity screen) {
        // WebViewFull pages through a ViewPager with one WebView per page in the adapter's
        // containers; the simple screen has a single webView.
        if (screen instanceof WebViewFull) {
            ViewPager pager = screen.findViewById(R.id.viewpager);
            return ((MyPagerAdapter) pager.getAdapter()).containers.get(pager.getCurrentItem());
        }
        return screen.findViewById(R.id.webView);
    }

    /** A tap on a link in the page, as the WebView hands it to the page's client. */
    static void tap(WebView page, String url) {
        // Uses the WebResourceRequest overload as a main-frame GET with a gesture, then idles the
        // main looper so whatever the tap posts has run.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> methods(DartSide app, String channel) {
        List<String> methods = new ArrayList<>();
        for (DartExecutor.DartCall call : app.callsToDart(channel)) {
            methods.add(call.method + " " + call.arguments);
        }
        return methods;
    }

    /** The jobs that both screens run, each on its own views and code. */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class OnEachScreen {
        /**
         * Set by the runner for each entry of screens(); "{0}" puts the class in each test's name.
         */
        @ParameterizedRobolectricTestRunner.Parameter
        public Class<? extends WebViewBaseActivity> screenClass;

        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static List<Object[]> screens() {
            return List.of(new Object[]{WebViewFull.class}, new Object[]{WebViewFullSimple.class});
        }

        @Test
        public void loadArticleOpensTheGivenPageWithItsFontsAndTextSize() {
            DartSide app = new DartSide();
            WebViewBaseActivity screen = open(app, DartSide.map("webViewData", webViewData("loggedin", 1, 0, "free", "free", "free"),
                    "language", "{\"next\": \"Weiter\", \"previous\": \"Zurück\"}"), screenClass);

            // startIndex 1 of three pages: index 1, shown 1-based as "2 / 3", with the arrow
            // labels taken from the language JSON.
            assertEquals(1, screen.getCurrentSelectedIndex());
            assertEquals("Weiter", screen.getPageControlNext().getText().toString());
            assertEquals("Zurück", screen.getPageControlPrevious().getText().toString());
            assertEquals("2 / 3", screen.getPageControlText().getText().toString());
            String html = shadowOf(shownPage(screen)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("font-family: Merriweather; font-weight:700; color: rgb(0,0,0)"));
            assertTrue(html, html.contains("zoom: 1.2"));
        }

        @Test
        public void loadArticleWithoutDataOpensAnEmptyScreen() {
            DartSide app = new DartSide();
            // Null arguments: the screen still opens but loads no page and sends nothing to Dart.
            WebViewBaseActivity screen = open(app, null, screenClass);

            if (screen instanceof WebViewFull) {
                assertNull(((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter());
            } else {
                assertNull(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
            }
            assertTrue(app.callsToDart("ArticleSDK").isEmpty());
        }

        @Test
        public void meteringCountsLoggedOutReadsThenSendsToLoginPastTheFreeCount() {
            DartSide app = new DartSide();
            // Logged out, two metered pages, the count starting at 2 of 3: opening the first page
            // sends incrementMetering true and no login.
            WebViewBaseActivity screen = open(app, DartSide.map("webViewData", webViewData("loggedout", 0, 2, "metered", "metered")), screenClass);
            assertTrue(methods(app, "ArticleSDK").contains("incrementMetering true"));
            assertTrue(methods(app, "ArticleSDK").stream().noneMatch(call -> call.startsWith("showLogin")));

            // Moving to the second page sends showLogin with index 1 and closes the screen.
            screen.getPageControlNext().performClick();

            assertTrue(methods(app, "ArticleSDK").contains("showLogin 1"));
            assertTrue(screen.isFinishing());
        }

        @Test
        public void linksGoToTheBrowserTheGalleryOrDart() {
            DartSide app = new DartSide();
            WebViewBaseActivity screen = open(app, DartSide.map("webViewData", webViewData("loggedin", 1, 0, "free", "free")), screenClass);
            WebView page = shownPage(screen);

            tap(page, "https://example.com/story");
            Intent browser = DartSide.nextStartedActivity(screen);
            assertEquals(webview.class.getName(), browser.getComponent().getClassName());
            // An external link opens the in-app webview screen with utm_source added and the
            // page's cookies passed along.
            assertEquals("https://example.com/story?utm_source=app", browser.getStringExtra("url"));
            assertEquals("abc", ((List<Cookies>) browser.getSerializableExtra("cookies")).get(0).value);
            // Each screen class recognises a different portal host, so the URL is chosen per
            // screen; because it already has ?plan=1, token and utm_source are appended with &.
            String portal = (screenClass == WebViewFull.class ? "https://account.portal.example" : "https://my.member-portal.example") + "/renew?plan=1";
            tap(page, portal);
            assertEquals(portal + "&token=t0k&utm_source=app", DartSide.nextStartedActivity(screen).getStringExtra("url"));

            // The older overload, which Android 5 and 6 call, hands the link on too.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://gallery");
            shadowOf(Looper.getMainLooper()).idle();
            Intent gallery = DartSide.nextStartedActivity(screen);
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals(2, ((List<?>) gallery.getSerializableExtra("galleryItems")).size());

            tap(page, "app://login");
            assertTrue(methods(app, "ArticleSDK").containsAll(List.of("hyperlinkClicked {hyperlink=app://login, index=1}", "showLogin 1")));
            assertTrue(screen.isFinishing());
        }

        @Test
        public void textSizeChangeReachesDartAndThePage() {
            DartSide app = new DartSide();
            WebViewBaseActivity screen = open(app, DartSide.map("webViewData", webViewData("loggedin", 0, 0, "free")), screenClass);

            screen.getTextSizeButtonView().performClick();
            assertEquals(View.VISIBLE, screen.getTtsContainer().getVisibility());
            // Progress 3 is sent to Dart as updateFontSize 3 and applied to the page as
            // multiplyFontSize(1.4).
            screen.getSeekbar().setProgress(3);

            assertTrue(methods(app, "ArticleSDK").contains("updateFontSize 3"));
            assertEquals("multiplyFontSize(1.4)", shadowOf(shownPage(screen)).getLastEvaluatedJavascript());
        }

        @Test
        public void dartDrivesTheTextToSpeechPanel() {
            DartSide app = new DartSide();
            WebViewBaseActivity screen = open(app, DartSide.map("webViewData", webViewData("loggedin", 0, 0, "free")), screenClass);
            screen.getTextToSpeechImageView().performClick();
            View panel = screen.getTextToSpeechView();
            assertEquals(View.VISIBLE, panel.getVisibility());
            TextView count = panel.findViewById(R.id.tvCount);

            // Dart sets max 10 and index 2, shown 1-based as "Paragraph 3/10"; updateSeekBar 4
            // moves the bar to 4 and the label to "5/10".
            app.dart.callFromDart("TextToSpeechSDK", "seekBarMaxSize", DartSide.map("max", 10, "playIndex", 2));
            assertEquals("Paragraph 3/10", count.getText().toString());
            app.dart.callFromDart("TextToSpeechSDK", "updateSeekBar", DartSide.map("currentIndex", 4));
            assertEquals(4, ((SeekBar) panel.findViewById(com.sollario.psreadersdk.R.id.seekBar)).getProgress());
            assertEquals("Paragraph 5/10", count.getText().toString());

            panel.findViewById(R.id.imgPlay).performClick();
            // Play is the only call made on the speech channel, and resetSeekBar returns the panel
            // to Play shown and Pause hidden.
            assertEquals(List.of("togglePlayback true"), methods(app, "TextToSpeechSDK"));
            app.dart.callFromDart("TextToSpeechSDK", "resetSeekBar", null);
            assertEquals(View.VISIBLE, panel.findViewById(R.id.imgPlay).getVisibility());
            assertEquals(View.GONE, panel.findViewById(R.id.imgPause).getVisibility());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class OnWebViewFull {
        @Test
        public void aFileInputInAnArticleGetsTheFileThatTheReaderPicks() {
            DartSide app = new DartSide();
            WebViewBaseActivity screen = open(app, DartSide.map("webViewData", webViewData("loggedin", 0, 0, "free")), WebViewFull.class);
            WebView page = shownPage(screen);
            // A holder the callback lambda can write into.
            Uri[][] picked = new Uri[1][];

            shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                public boolean isCaptureEnabled() { return false; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
            });
            // The chooser is started for a result with request code 1; returning RESULT_OK with a
            // content Uri hands that Uri to the page's callback as the first element.
            ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(1, chooser.requestCode);
            shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));

            assertEquals("content://media/1", picked[0][0].toString());
        }
    }
}
