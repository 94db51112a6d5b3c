/*
 * Exercises the article reader end to end. Each test starts a ReaderFeed serving the articles and
 * asks Dart's Reader channel to load edition a1 in article view. It then builds the
 * FlutterPopupsReaderContainerActivity that the call starts and waits until the current popup page
 * has its HTML or has stopped loading. The tests then click toolbar items, page arrows and panels
 * and check the events that reach Dart through lastEvent, along with shadow state of the web view,
 * the speech engine and files on disk. The dart field is shared by open and event within one test,
 * and open creates it only when a test has not.
 */
package com.sollario.feedapp;

import static com.sollario.feedapp.DartSide.map;
import static com.sollario.feedapp.EditionReaderTest.click;
import static com.sollario.feedapp.EditionReaderTest.toolbarItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.fragment.page.popup.PSPopupPageFragment;
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment;
import com.sollario.reader_sdk.fragment.reader.IReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The article reader that Reader loadedition opens for launcharticleview, with the feed's articles
 * on a loopback server; Robolectric plays the web view, the speech engine and the media player.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {
    /**
     * Passed to loadedition as articlePopOverHeader: six popover actions, one each for bookmark,
     * share, print, page browser, text size and text to speech. These match the toolbar items the
     * tests click.
     */
    private static final String HEADER = "{\"actions\":[{\"tabname\":\"Bookmark\",\"type\":\"Bookmark\",\"value\":\"Bookmark\"},"
            + "{\"tabname\":\"Share\",\"type\":\"Share\",\"value\":\"Share\"},{\"tabname\":\"Print\",\"type\":\"Print\",\"value\":\"Print\"},"
            + "{\"tabname\":\"PageBrowser\",\"type\":\"PageBrowser\",\"value\":\"PageBrowser\"},"
            + "{\"tabname\":\"TextSize\",\"type\":\"TextSize\",\"value\":\"TextSize\"},"
            + "{\"tabname\":\"TextToSpeech\",\"type\":\"TextToSpeech\",\"value\":\"TextToSpeech\"}]}";
    /**
     * Cache key of the first article; the speech test turns it into the file name guid with
     * BufferedDiskBasedCache.getFilenameForKey to find the audio and saved speech files.
     */
    private static final String STORY_ONE = "https://daily.example/Story-one";

    /**
     * JUnit makes a new instance per test method, so this starts null in every test; open starts
     * Dart only then, and a test that calls ReaderTest.start itself keeps its own instance and
     * whatever it downloaded.
     */
    private DartSide dart;

    /** Opens edition a1's article reader from Dart; the article shown has loaded. */
    private ActivityController<FlutterPopupsReaderContainerActivity> open(Object... extraArgs) {
        // A static field, so it is set on every open rather than left at whatever an earlier test
        // assigned.
        UserMetering.maxPageCount = 0;
        if (dart == null) dart = ReaderTest.start("Reader");
        // Default arguments; extraArgs are applied afterwards with putAll, so a repeated key wins,
        // e.g. open("page", 2) replaces page 1 with page 2.
        HashMap<String, Object> args = map("editionguid", "a1", "launcharticleview", true, "page", 1,
                "pageBrowersShowPlaceholderImage", false, "articlePopOverHeader", HEADER);
        args.putAll(map(extraArgs));
        assertEquals(Boolean.TRUE, dart.call("Reader", "loadedition", args).value);
        // A one-slot array lets the lambda store the intent it finds, since lambdas may capture
        // only effectively final locals.
        Intent[] started = new Intent[1];
        // Polls until the Dart activity has started another activity, keeping that intent; 10000
        // caps the wait.
        DartSide.idleUntil(() -> (started[0] = DartSide.nextStartedActivity(dart.activity)) != null, 10000);
        assertEquals(FlutterPopupsReaderContainerActivity.class.getName(), started[0].getComponent().getClassName());
        // The reader is built from EditionReaderTest.parcelled of the started intent, and setup()
        // drives it through create, start and resume.
        ActivityController<FlutterPopupsReaderContainerActivity> reader = Robolectric.buildActivity(FlutterPopupsReaderContainerActivity.class,
                EditionReaderTest.parcelled(started[0])).setup();
        // A page with a body ends up with a loaded web view; a page without one never does, so the
        // second branch ends the wait once its progress bar is no longer visible. Both checks run
        // only after page() is non-null, thanks to the short-circuit &&.
        DartSide.idleUntil(() -> page(reader.get()) != null && (webView(reader.get()) != null || !loading(reader.get())), 10000);
        if (webView(reader.get()) != null) {
            // The shadow WebView fires no client callbacks by itself; this runs the page-started
            // and page-finished callbacks so the fragment behaves as after a real load.
            shadowOf(webView(reader.get())).performSuccessfulPageLoadClientCallbacks();
        }
        return reader;
    }

    private static PopupPageFragment page(FlutterPopupsReaderContainerActivity reader) {
        // Null until the reader fragment, its adapter, a non-negative current index and at least
        // one page all exist, so idleUntil can poll this before the reader is ready without
        // throwing.
        IReader<?> fragment = (IReader<?>) reader.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
        if (fragment == null || fragment.getPagesAdapter() == null || fragment.getCurrentPageIndex() < 0
                || fragment.getPagesAdapter().getCount() == 0) return null;
        return (PopupPageFragment) fragment.getPagesAdapter().getItem(fragment.getCurrentPageIndex());
    }

    /** The web view of the article shown, once its HTML is in. */
    private static WebView webView(FlutterPopupsReaderContainerActivity reader) {
        // Callers must already have a page. The view counts only after loadDataWithBaseURL has
        // been called on it, so a created but empty WebView still gives null.
        WebView view = (WebView) page(reader).getContentView();
        return view == null || shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : view;
    }

    private static boolean loading(FlutterPopupsReaderContainerActivity reader) {
        View view = page(reader).getView();
        // True both before the page has a view and while its progress bar is visible.
        return view == null || view.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
    }

    private Map<?, ?> event(String name) {
        // The latest event of that name sent to Dart; the assertNull checks below expect null when
        // none has arrived.
        return EditionReaderTest.lastEvent(dart, name);
    }

    @Test
    public void loadEditionOpensTheArticleAndItsPageSectionAndCloseEventsReachDart() throws Exception {
        // try-with-resources closes the feed server when the test ends, even if an assertion
        // fails.
        try (ReaderFeed feed = new ReaderFeed().articles()) {
            // Dart is started here rather than in open so that a1 is downloaded and its progress
            // reported first; open then reuses this instance.
            dart = ReaderTest.start("Reader");
            ReaderTest.download(dart, "a1");
            ReaderTest.progress(dart, "a1");
            ActivityController<FlutterPopupsReaderContainerActivity> controller = open("page", 2);
            FlutterPopupsReaderContainerActivity reader = controller.get();
            assertTrue(shadowOf(webView(reader)).getLastLoadDataWithBaseURL().data.contains("Only paragraph."));

            // From page 2 the next arrow moves to page 3; event values arrive as strings, hence
            // "3" and "a1-3".
            click(reader.findViewById(R.id.linearNext));
            assertNotNull(event("editionArticleNextPageClicked"));
            assertEquals("3", event("editionArticlePageChanged").get("pageNumber"));
            assertEquals("a1-3", event("editionArticlePageChanged").get("articleId"));
            // Back to page 2, whose headline is "Story 2".
            click(reader.findViewById(R.id.linearPrev));
            assertNotNull(event("editionArticlePreviousPageClicked"));
            assertEquals("Story 2", event("editionArticlePageChanged").get("headline"));

            click(toolbarItem(reader, "Open Page Browser"));
            assertNotNull(event("editionArticlePageBrowserOpen"));
            // The page browser is pushed as one back-stack entry.
            assertEquals(1, reader.getSupportFragmentManager().getBackStackEntryCount());
            ViewGroup sections = reader.findViewById(R.id.page_browser_sections);
            // The second section (child index 1) jumps to page 3 and pops the browser, leaving the
            // back stack empty.
            click(sections.getChildAt(1));
            assertEquals("3", event("editionArticleSectionClicked").get("pageNumber"));
            assertEquals("3", event("editionArticlePageChanged").get("pageNumber"));
            assertEquals(0, reader.getSupportFragmentManager().getBackStackEntryCount());
            click(toolbarItem(reader, "Open Page Browser"));
            // Back with the browser open only pops it; the wait allows for the pop being posted
            // rather than immediate, and the activity must not finish.
            reader.onBackPressed();
            DartSide.idleUntil(() -> reader.getSupportFragmentManager().getBackStackEntryCount() == 0, 2000);
            assertEquals(0, reader.getSupportFragmentManager().getBackStackEntryCount());
            assertFalse(reader.isFinishing());

            // Tearing the activity down is what sends closeArticleReader to Dart.
            controller.pause().stop().destroy();
            assertEquals("a1", event("closeArticleReader").get("editionguid"));
            assertEquals(Boolean.FALSE, event("closeArticleReader").get("isMetering"));
        }
    }

    @Test
    public void toolbarBookmarksSharesPrintsAndSizesTheArticleText() throws Exception {
        try (ReaderFeed feed = new ReaderFeed().articles()) {
            // With native share allowed, Share starts an activity as well as telling Dart.
            FlutterPopupsReaderContainerActivity reader = open("disableNativeShare", false).get();
            click(toolbarItem(reader, "Add Bookmark"));
            assertEquals("true", event("savePopover").get("bookmarkState"));
            assertEquals("1", event("savePopover").get("pageNumber"));
            assertEquals(1, EditionReaderTest.bookmarks(dart).size());

            click(toolbarItem(reader, "Share Page"));
            // The started intent is a chooser; the share intent sits in its EXTRA_INTENT and its
            // text ends with the first article's feed link.
            Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(ReaderFeed.FEED + "/article/1"));
            // sharePopover can arrive after the chooser is started, so it is waited for.
            DartSide.idleUntil(() -> event("sharePopover") != null, 2000);
            assertEquals("Story 1", event("sharePopover").get("headline"));
            click(toolbarItem(reader, "Print Page"));
            assertEquals("printPopover", event("printPopover").get("navigationName"));
            assertEquals("1", event("printPopover").get("pageNumber"));

            click(toolbarItem(reader, "Open Text Size Dialog"));
            assertEquals(View.VISIBLE, reader.findViewById(R.id.fontadjusterView).getVisibility());
            WebView web = webView(reader);
            // The page's HTML starts at text size level 2.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("var textSize=2;function setTextSize(size)"));
            ((PSPopupPageFragment.TextSizeChangeInterface) shadowOf(web).getJavascriptInterface("Android")).onTextSizeChanged(4);
            // Calling the page's "Android" JavaScript interface with level 4 sets the zoom to 140;
            // moving the seek bar to 0 below gives 60. Both updates are waited for because the
            // zoom is applied after the call returns.
            DartSide.idleUntil(() -> web.getSettings().getTextZoom() == 140, 2000);
            assertEquals(140, web.getSettings().getTextZoom());
            ((SeekBar) reader.findViewById(R.id.font_adjuster_seekbar)).setProgress(0);
            DartSide.idleUntil(() -> web.getSettings().getTextZoom() == 60, 2000);
            assertEquals(60, web.getSettings().getTextZoom());
        }
    }

    @Test
    public void textToSpeechSpeaksTheParagraphsInOrderSeeksAndSavesAndRemovesTheSpeech() throws Exception {
        try (ReaderFeed feed = new ReaderFeed().articles()) {
            FlutterPopupsReaderContainerActivity reader = open().get();
            // The reader creates the engine; the shadow never initialises it by itself, so
            // onInit(SUCCESS) is delivered by hand and file synthesis is set to succeed.
            TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            shadowOf(engine).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);

            click(toolbarItem(reader, "Open Text To Speech Dialog"));
            View panel = reader.findViewById(R.id.psTextToSpeechView);
            assertEquals(View.VISIBLE, panel.getVisibility());
            // Two paragraphs, counted from 1.
            assertEquals("Paragraph 1/2", ((TextView) panel.findViewById(R.id.tvCount)).getText().toString());
            assertEquals(Boolean.TRUE, event("toggleTTSDialog").get("isVisible"));
            click(panel.findViewById(R.id.imgPlay));
            assertEquals(Boolean.TRUE, event("ttsTogglePlay").get("isPlaying"));
            DartSide.idleUntil(() -> event("ttsPlayCompleted") != null, 10000);
            assertEquals(Boolean.TRUE, event("ttsPlayCompleted").get("isCompleted"));
            String guid = BufferedDiskBasedCache.getFilenameForKey(STORY_ONE);
            File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio");
            // Paragraph index 0 is written to guid_0.wav under the cache's audio folder, and the
            // last text sent to synthesis is the second paragraph, which shows the order they went
            // in.
            assertEquals("First paragraph.", text(new File(audio, guid + "_0.wav")));
            assertEquals("Second paragraph.", shadowOf(engine).getLastSynthesizeToFileText());

            SeekBar seekBar = panel.findViewById(R.id.seekBar);
            // setProgress does not call onStopTrackingTouch, which is where the reader reacts to a
            // seek, so the listener is called directly; index 1 shows as "Paragraph 2/2".
            seekBar.setProgress(1);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            DartSide.idleUntil(() -> event("ttsReaderSeekBarChanged") != null, 2000);
            assertEquals(1, event("ttsReaderSeekBarChanged").get("seekBarIndex"));
            assertEquals("Paragraph 2/2", ((TextView) panel.findViewById(R.id.tvCount)).getText().toString());

            // Saved speech for this article lives at files/tts/<guid>.
            File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tts/" + guid);
            View download = panel.findViewById(R.id.imgDownload);
            // The download button toggles: the first click saves (saveTTS carries the guid), the
            // second removes the file.
            click(download);
            DartSide.idleUntil(() -> event("saveTTS") != null, 5000);
            assertTrue(((String) event("saveTTS").get("ttsData")).contains(guid));
            assertTrue(saved.exists());
            click(download);
            DartSide.idleUntil(() -> event("removeTTS") != null, 5000);
            assertFalse(saved.exists());

            // Saved a third time so Dart can delete it: deleteSaveTTS answers TRUE while the file
            // exists and FALSE once it is gone.
            click(download);
            DartSide.idleUntil(saved::exists, 5000);
            assertEquals(Boolean.TRUE, dart.call("Reader", "deleteSaveTTS", map("guid", guid)).value);
            assertFalse(saved.exists());
            assertEquals(Boolean.FALSE, dart.call("Reader", "deleteSaveTTS", map("guid", guid)).value);
        }
    }

    private static String text(File file) throws Exception {
        // Whole file as UTF-8 with surrounding whitespace trimmed.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void anArticleLinkOpensTheChooserAndItsListenButtonTheSpeechPanelAndShareHonoursDisableNativeShare() throws Exception {
        try (ReaderFeed feed = new ReaderFeed().articles()) {
            // With disableNativeShare true, Share must only tell Dart and start no activity.
            FlutterPopupsReaderContainerActivity reader = open("disableNativeShare", true).get();
            WebView web = webView(reader);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // An https link is taken over (true) and opened through a chooser carrying the link's
            // Uri; a mailto link returns false and is left to the WebView.
            assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.org/more")));
            Intent chooser = shadowOf(reader).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.parse("https://example.org/more"), link.getData());
            assertFalse(client.shouldOverrideUrlLoading(web, request("mailto:desk@daily.example")));

            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("infinity://TEXTTOSPEECH"));
            assertTrue(client.shouldOverrideUrlLoading(web, request("infinity://TEXTTOSPEECH")));
            View panel = reader.findViewById(R.id.psTextToSpeechView);
            DartSide.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 2000);
            assertEquals(View.VISIBLE, panel.getVisibility());

            click(toolbarItem(reader, "Share Page"));
            DartSide.idleUntil(() -> event("sharePopover") != null, 2000);
            assertEquals("1", event("sharePopover").get("pageNumber"));
            // No activity started, because native share is disabled.
            assertNull(shadowOf(reader).getNextStartedActivity());
        }
    }

    private static WebResourceRequest request(String url) {
        // A minimal request that looks like a user tap: main frame, with gesture, not a redirect,
        // GET, no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void anArticleWithNoBodyShowsNothingAndSpeechBeforeTheEngineIsReadyOnlySaysSo() throws Exception {
        try (ReaderFeed feed = new ReaderFeed().articles()) {
            // Page 3 has no body: no content view is made and the spinner is gone, and the speech
            // toolbar item sends no toggleTTSDialog.
            FlutterPopupsReaderContainerActivity reader = open("page", 3).get();
            assertNull(page(reader).getContentView());
            assertFalse(loading(reader));
            click(toolbarItem(reader, "Open Text To Speech Dialog"));
            assertNull(event("toggleTTSDialog"));

            // Page 2 has a body, so it gets a web view once loaded.
            click(reader.findViewById(R.id.linearPrev));
            DartSide.idleUntil(() -> webView(reader) != null, 5000);
            click(toolbarItem(reader, "Open Text To Speech Dialog"));
            View panel = reader.findViewById(R.id.psTextToSpeechView);
            // Here onInit was never delivered, so Play only shows the not-ready toast and nothing
            // is synthesised.
            click(panel.findViewById(R.id.imgPlay));
            assertEquals("Text to speech is not ready yet", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFileText());
        }
    }
}
