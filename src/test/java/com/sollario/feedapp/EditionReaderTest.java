/*
 * Drives the app's edition reader end to end under Robolectric. Most tests start the main activity
 * through ReaderTest.start, have Dart call loadedition on the Reader channel, and then build
 * FlutterReaderContainerActivity themselves from the intent the app started, after copying it
 * through a parcel. Assertions read the events that native code sent back to Dart on the Reader
 * channel (the last event of each name counts), together with the reader's views, fragments and
 * started activities. Each test holds a ReaderFeed in try-with-resources for its whole run. The
 * shared dart field must be set before any event lookup.
 */
package com.sollario.feedapp;

import static com.sollario.feedapp.DartSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.psreadersdk.activity.archive.PSArchiveActivity;
import com.sollario.psreadersdk.activity.bookmarks.PSBookmarksContainerActivity;
import com.sollario.psreadersdk.activity.bookmarks.PSDownloadsContainerActivity;
import com.sollario.psreadersdk.activity.pagebrowser.PSPageBrowserActivity;
import com.sollario.psreadersdk.activity.search.PSSearchActivity;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.reader.IReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The edition reader that Reader loadedition opens, with the feed on a loopback server: the
 * reader downloads the edition it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EditionReaderTest {
    /**
     * Lists six toolbar actions as JSON; the tests then find the resulting buttons by their
     * content descriptions. The article test passes the same JSON again as articlePopOverHeader.
     */
    private static final String HEADER = "{\"actions\":[{\"tabname\":\"Bookmark\",\"type\":\"Bookmark\",\"value\":\"Bookmark\"},"
            + "{\"tabname\":\"Share\",\"type\":\"Share\",\"value\":\"Share\"},{\"tabname\":\"Print\",\"type\":\"Print\",\"value\":\"Print\"},"
            + "{\"tabname\":\"PageBrowser\",\"type\":\"PageBrowser\",\"value\":\"PageBrowser\"},"
            + "{\"tabname\":\"TextSize\",\"type\":\"TextSize\",\"value\":\"TextSize\"},"
            + "{\"tabname\":\"FitWidth\",\"type\":\"FitWidth\",\"value\":\"FitWidth\"}]}";

    /**
     * Replaced on every open or ReaderTest.start call; event and the static helpers always read
     * from the latest main activity's messenger.
     */
    private DartSide dart;

    /**
     * extraArgs must alternate String keys and values, because map pairs them two at a time. They
     * are merged over the defaults, so open("page", 99) replaces page 2. The method asserts that
     * loadedition answered true and started the reader, then builds that reader. It waits up to 10
     * s for editionLoaded but returns even if none came, so a caller that reads the event then
     * gets null.
     */
    private ActivityController<FlutterReaderContainerActivity> open(Object... extraArgs) {
        // A new process starts with no metering limit; the launcher keeps the last one it was given.
        UserMetering.maxPageCount = 0;
        dart = ReaderTest.start("Reader");
        HashMap<String, Object> args = map("editionguid", "e1", "page", 2, "pageBrowersShowPlaceholderImage", false, "readerHeader", HEADER);
        args.putAll(map(extraArgs));
        // DartSide.call waits up to 5 s for the reply, so a slow loadedition fails this check with
        // a null value rather than hanging.
        assertEquals(Boolean.TRUE, dart.call("Reader", "loadedition", args).value);
        // The start may come from the main activity or from the application context;
        // nextStartedActivity checks both in that order.
        Intent intent = DartSide.nextStartedActivity(dart.activity);
        assertEquals(FlutterReaderContainerActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the reader through create, start and resume and makes it visible, as the
        // system would after the start request.
        ActivityController<FlutterReaderContainerActivity> reader = Robolectric.buildActivity(FlutterReaderContainerActivity.class, parcelled(intent)).setup();
        // This is the longest wait in the tests, and it leaves room for the edition download
        // before pages exist.
        DartSide.idleUntil(() -> event("editionLoaded") != null, 10000);
        return reader;
    }

    /** Android hands the activity a copy of the intent that went through a parcel. */
    static Intent parcelled(Intent started) {
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without the rewind createFromParcel would
        // read past the data.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Extras stay unparcelled until first read, and this loader lets app classes stored in
        // them be found when the reader reads them.
        intent.setExtrasClassLoader(EditionReaderTest.class.getClassLoader());
        return intent;
    }

    private Map<?, ?> event(String name) {
        return lastEvent(dart, name);
    }

    /** The last event of that name that a reader sent to Dart. */
    static Map<?, ?> lastEvent(DartSide dart, String name) {
        Map<?, ?> found = null;
        for (DartExecutor.DartCall call : dart.callsToDart("Reader")) {
            if (call.method.equals(name)) found = (Map<?, ?>) call.arguments;
        }
        return found;
    }

    /**
     * Takes the fragment in the reader container and asks its pages adapter for the page at the
     * current index; the cast fails if that container holds another kind of fragment.
     */
    static Fragment currentPage(FragmentActivity reader) {
        IReader<?> fragment = (IReader<?>) reader.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
        return fragment.getPagesAdapter().getItem(fragment.getCurrentPageIndex());
    }

    /**
     * contentEquals needs the exact label, so "Add Bookmark" and "Remove Bookmark" tell apart the
     * two states of one toolbar button.
     */
    static View toolbarItem(android.app.Activity reader, String label) {
        ViewGroup items = reader.findViewById(R.id.view_toolbar_right);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.contentEquals(items.getChildAt(i).getContentDescription())) return items.getChildAt(i);
        }
        throw new AssertionError("No toolbar item " + label);
    }

    /** Whether the page the reader shows has a visible text that contains text. */
    static boolean shows(ReaderContainerActivity reader, String text) {
        IReader<?> fragment = (IReader<?>) reader.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches the text anywhere in a view's text and ignores case, so
        // "Page 2" would also match "page 20".
        fragment.getPagesAdapter().getItem(fragment.getCurrentPageIndex()).getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The bookmarks Dart lists, once the one just added is stored. */
    static List<?> bookmarks(DartSide dart) {
        // A one-element array carries the latest listing out of the lambda, because the variables
        // a lambda captures must be effectively final. If 5 s pass with nothing stored, the last
        // (empty) list is returned.
        List<?>[] listed = new List<?>[1];
        DartSide.idleUntil(() -> !(listed[0] = (List<?>) dart.call("Reader", "bookmarks", null).value).isEmpty(), 5000);
        return listed[0];
    }

    static void click(View view) {
        // Listeners run inside performClick; idling the full 300 ms afterwards lets posted work
        // and calls to Dart finish before the assertions.
        view.performClick();
        DartSide.idleUntil(() -> false, 300);
    }

    @Test
    public void loadEditionOpensTheReaderOnThatPageAndItsButtonsMovePages() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            FlutterReaderContainerActivity reader = open().get();
            // Both the event and the on-screen "Page 2" text confirm that the reader opened on
            // open's default page.
            assertEquals("2", event("editionLoaded").get("pageNumber"));
            assertEquals("Monday", event("editionLoaded").get("editionName"));
            assertEquals("2", event("pageChanged").get("pageNumber"));
            // The edition was downloaded for this read: its sections came with it.
            assertEquals("News", event("pageChanged").get("pageSection"));
            // Opening sends exactly one pageChanged, so showing the first page is not counted
            // twice as a move.
            assertEquals(1, dart.callsToDart("Reader").stream().filter(c -> c.method.equals("pageChanged")).count());
            assertTrue(shows(reader, "Page 2"));

            // Each arrow click moves one page, and pageChanged tracks 2 to 3, back to 2, then to
            // 1.
            click(reader.findViewById(R.id.linearNext));
            assertEquals("3", event("pageChanged").get("pageNumber"));
            assertNotNull(event("nextPageClicked"));
            click(reader.findViewById(R.id.linearPrev));
            assertEquals("2", event("pageChanged").get("pageNumber"));
            // Page 1 left the pager at page 3 and comes back with its saved state: it loads again.
            click(reader.findViewById(R.id.linearPrev));
            assertEquals("1", event("pageChanged").get("pageNumber"));
            // A hidden progress bar shows that page 1 finished loading after being rebuilt.
            assertEquals(View.GONE, currentPage(reader).getView().findViewById(R.id.progress_bar).getVisibility());

            // Opening the page browser pushes one back-stack entry and relabels the button;
            // choosing a section later pops the entry and restores the label.
            click(toolbarItem(reader, "Open Page Browser"));
            assertNotNull(event("pageBrowserOpen"));
            assertEquals(1, reader.getSupportFragmentManager().getBackStackEntryCount());
            assertNotNull(toolbarItem(reader, "Close Page Browser"));
            // The page thumbnails show the feed's page image (30x20), not the placeholder (40x56).
            ImageView thumbnail = ((RecyclerView) reader.findViewById(R.id.page_browser_pages)).getChildAt(0).findViewById(R.id.bookmark_image);
            // Waits for a drawable that is exactly 20 high, because the placeholder would also be
            // a non-null drawable and must not pass.
            DartSide.idleUntil(() -> thumbnail.getDrawable() != null && thumbnail.getDrawable().getIntrinsicHeight() == 20, 5000);
            assertNotNull(thumbnail.getDrawable());
            assertEquals(20, thumbnail.getDrawable().getIntrinsicHeight());
            ViewGroup sections = reader.findViewById(R.id.page_browser_sections);
            // The second section chip jumps to page 3, as both sectionClicked and pageChanged
            // report.
            click(sections.getChildAt(1));
            assertEquals("3", event("sectionClicked").get("pageNumber"));
            assertEquals("3", event("pageChanged").get("pageNumber"));
            assertEquals(0, reader.getSupportFragmentManager().getBackStackEntryCount());
            assertNotNull(toolbarItem(reader, "Open Page Browser"));
        }
    }

    @Test
    public void toolbarBookmarksSharesPrintsSizesTextAndFitsToWidth() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            // With disableNativeShare set, Share only reports to Dart, so no chooser activity is
            // started (checked below).
            FlutterReaderContainerActivity reader = open("disableNativeShare", true).get();
            click(toolbarItem(reader, "Add Bookmark"));
            // Events carry numbers as strings, while the bookmark listing from Dart holds pageNum
            // as the integer 2.
            assertEquals("true", event("save").get("bookmarkState"));
            assertEquals("2", event("save").get("pageNumber"));
            List<?> bookmarks = bookmarks(dart);
            assertEquals(2, ((Map<?, ?>) bookmarks.get(0)).get("pageNum"));
            assertNotNull(toolbarItem(reader, "Remove Bookmark"));

            click(toolbarItem(reader, "Share Page"));
            assertEquals("Daily", event("share").get("publicationName"));
            assertEquals("2", event("share").get("pageNumber"));
            assertNull(shadowOf(reader).getNextStartedActivity());
            click(toolbarItem(reader, "Print Page"));
            assertEquals("print", event("print").get("navigationName"));
            assertEquals("2", event("print").get("pageNumber"));
            click(toolbarItem(reader, "Open Text Size Dialog"));
            assertEquals(View.VISIBLE, reader.findViewById(R.id.fontadjusterView).getVisibility());

            click(toolbarItem(reader, "Switch to Fit to width"));
            // After the switch, the reader fragment reports fit-to-width and the button offers the
            // opposite mode.
            assertTrue(((IReader<?>) reader.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target)).isFitToWidth());
            assertNotNull(toolbarItem(reader, "Switch to Fit to height"));
        }
    }

    @Test
    public void theArticleReaderOpenedFromAHotspotActsAloneAndASearchStillMovesTheEditionReader() throws Exception {
        // Opens edition a1 from the articles feed on page 1, with HEADER also used as the popup
        // reader's header.
        try (ReaderFeed feed = new ReaderFeed().articles()) {
            ActivityController<FlutterReaderContainerActivity> controller = open("editionguid", "a1", "page", 1, "articlePopOverHeader", HEADER);
            FlutterReaderContainerActivity reader = controller.get();
            ViewGroup hotspots = currentPage(reader).getView().findViewById(R.id.page_overlays);
            // Hotspots are added to page_overlays only after the page lays out, so the test waits
            // for at least one.
            DartSide.idleUntil(() -> hotspots.getChildCount() > 0, 5000);
            // A hotspot opens its article only once the edition's articles have arrived.
            IReader<?> edition = (IReader<?>) reader.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
            DartSide.idleUntil(() -> edition.getPageCollection() instanceof ReaderEdition && ((ReaderEdition) edition.getPageCollection()).getArticles() != null, 5000);
            click(hotspots.getChildAt(0));
            Intent started = shadowOf(reader).getNextStartedActivity();
            assertEquals(FlutterPopupsReaderContainerActivity.class.getName(), started.getComponent().getClassName());
            // The lifecycle order follows Android's: the edition reader pauses before the popup is
            // built and resumed, and stops afterwards, so each activity's handlers run in the real
            // order.
            controller.pause();
            ActivityController<FlutterPopupsReaderContainerActivity> articles = Robolectric.buildActivity(FlutterPopupsReaderContainerActivity.class, parcelled(started)).setup();
            controller.stop();
            DartSide.idleUntil(() -> event("editionArticlePageChanged") != null, 5000);

            // The article reader on top bookmarks and pages alone: the edition reader under it
            // neither bookmarks page 1 nor moves, and Dart hears one page change a tap.
            click(toolbarItem(articles.get(), "Add Bookmark"));
            // Waits until the bookmark is stored, then idles 300 ms more, so a second bookmark
            // from the edition reader below would also appear and break the single-entry check.
            bookmarks(dart);
            DartSide.idleUntil(() -> false, 300);
            List<?> bookmarks = (List<?>) dart.call("Reader", "bookmarks", null).value;
            assertEquals(1, bookmarks.size());
            assertEquals("article", ((Map<?, ?>) bookmarks.get(0)).get("type"));
            // The count is taken before the tap, so the check for one more event does not depend
            // on how many came earlier.
            long changes = dart.callsToDart("Reader").stream().filter(c -> c.method.equals("editionArticlePageChanged")).count();
            click(articles.get().findViewById(R.id.linearNext));
            assertEquals(changes + 1, dart.callsToDart("Reader").stream().filter(c -> c.method.equals("editionArticlePageChanged")).count());
            // Index 0 is page 1: the edition reader did not move when the popup paged.
            assertEquals(0, edition.getCurrentPageIndex());

            // The search screen has no reader: the result picked there moves the edition reader.
            articles.pause();
            // Returning to the edition reader: the popup pauses, the edition reader restarts and
            // resumes, and then the popup stops and is destroyed. The edition reader pauses again
            // for search and stops once search is set up.
            controller.restart().resume();
            articles.stop().destroy();
            controller.pause();
            PSSearchActivity search = Robolectric.buildActivity(PSSearchActivity.class, new Intent().putExtra("arg_edition_id", "a1")).setup().get();
            controller.stop();
            ((TextView) search.findViewById(R.id.search_query)).setText("Sport");
            ListView results = search.findViewById(R.id.ps_list);
            // Results load asynchronously after the query text changes, so the test waits until
            // the list is non-empty.
            DartSide.idleUntil(() -> results.getCount() > 0, 5000);
            results.performItemClick(null, 0, 0);
            // The first result sends the edition reader to index 2, the third page, even though
            // the search screen holds no reader of its own.
            DartSide.idleUntil(() -> edition.getCurrentPageIndex() == 2, 2000);
            assertEquals(2, edition.getCurrentPageIndex());
        }
    }

    @Test
    public void bannerAdsShowRefreshOnTheirScheduleUpToTheirMaximumCloseAndFollowTheSection() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            // Describes a top-bar banner ad; refreshOnInterval 1 asks for a new banner every
            // second.
            String advert = "{\"showTopBarAd\":true,\"adUnit\":\"x/y\",\"adType\":\"BANNER\"}";
            ActivityController<FlutterReaderContainerActivity> controller = open("advert", advert, "refreshOnInterval", 1, "showCloseAdButtonInReader", true);
            FlutterReaderContainerActivity reader = controller.get();
            View close = reader.findViewById(R.id.ad_view_toolbar_closeButton);
            // The close button shows once the first banner has loaded, so the time taken next
            // marks that first load.
            DartSide.idleUntil(() -> close.getVisibility() == View.VISIBLE, 5000);
            long firstLoaded = System.currentTimeMillis();
            // Waits up to 10 s for the refresh executor to shut down. Four loads one second apart,
            // at 0, 1, 2 and 3 s, span at least 3000 ms.
            DartSide.idleUntil(() -> adsLoadedOnceStopped(reader) >= 0, 10000);
            assertEquals(4, adsLoadedOnceStopped(reader));
            // One load a second (refreshOnInterval): the four take over three seconds.
            assertTrue(System.currentTimeMillis() - firstLoaded >= 3000);
            View ads = reader.findViewById(R.id.ad_view_toolbar);
            assertEquals(View.VISIBLE, ads.getVisibility());
            assertEquals(View.VISIBLE, close.getVisibility());
            click(close);
            assertEquals(View.GONE, ads.getVisibility());
            controller.pause().stop().destroy();

            // Read again with section targeting: the banner shown is the one that loads, and the
            // last section runs to the last page.
            FlutterReaderContainerActivity second = open("advert", advert, "refreshOnInterval", 1, "isEnableSectionAdTargeting", true).get();
            ViewGroup sectionAds = second.findViewById(R.id.ad_view_toolbar);
            // Child 1 of the ad bar holds the section banner; the test waits until a banner has
            // been added to it.
            DartSide.idleUntil(() -> ((ViewGroup) sectionAds.getChildAt(1)).getChildCount() > 0, 5000);
            assertEquals(2, sectionAds.getChildCount());
            assertEquals(1, ((ViewGroup) sectionAds.getChildAt(1)).getChildCount());
            // The section's banner shows its close button once it loads, as the first banner does.
            assertEquals(View.VISIBLE, second.findViewById(R.id.ad_view_toolbar_closeButton).getVisibility());
            click(second.findViewById(R.id.linearNext));
            // Next from page 2 lands on page 3, which belongs to the Sport section.
            assertEquals("Sport", event("pageChanged").get("pageSection"));
        }
    }

    /** The banners loaded, once the reader's refresh schedule has stopped; -1 before. */
    private static int adsLoadedOnceStopped(ReaderContainerActivity reader) {
        // Reads the private fields mAdCount and scheduleTaskExecutor by reflection. The count is
        // reported only after the executor has shut down, so a polling caller sees -1 while
        // refreshes may still come, and also when no executor exists. A renamed field fails the
        // test with AssertionError.
        try {
            Field count = ReaderContainerActivity.class.getDeclaredField("mAdCount");
            Field schedule = ReaderContainerActivity.class.getDeclaredField("scheduleTaskExecutor");
            count.setAccessible(true);
            schedule.setAccessible(true);
            ExecutorService executor = (ExecutorService) schedule.get(reader);
            return executor != null && executor.isShutdown() ? count.getInt(reader) : -1;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pastMaxPagesTheReaderClosesWithMetering() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            // With metering on and maxPages 1, the reader opened on page 2 is already finishing
            // when setup returns.
            ActivityController<FlutterReaderContainerActivity> reader = open("hasMetering", true, "maxPages", 1);
            assertTrue(reader.get().isFinishing());
            // The lifecycle is driven to destroy before the check, after which closeReader reports
            // isMetering true.
            reader.pause().stop().destroy();
            assertEquals(Boolean.TRUE, event("closeReader").get("isMetering"));
        }
    }

    @Test
    public void downloadOnReadDialogAsksAndClosingTheReaderTellsDart() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            ActivityController<FlutterReaderContainerActivity> reader = open("shouldShowDownloadOnReadDialogue", true);
            View dialog = reader.get().findViewById(R.id.downloadEditionDialog);
            assertEquals(View.VISIBLE, dialog.getVisibility());
            // Answering yes sends one downloadOnReadChanged with the edition's guid and true, and
            // hides the dialog.
            click(dialog.findViewById(R.id.tvYes));
            Map<?, ?> answer = (Map<?, ?>) dart.callsToDart("Reader").stream().filter(c -> c.method.equals("downloadOnReadChanged"))
                    .findFirst().get().arguments;
            assertEquals("e1", answer.get("editionGuid"));
            assertEquals(Boolean.TRUE, answer.get("shouldDownloadOnRead"));
            assertEquals(View.GONE, dialog.getVisibility());

            // Closing without a metering limit sends closeReader with isMetering false and the
            // guid e1.
            reader.pause().stop().destroy();
            assertEquals(Boolean.FALSE, event("closeReader").get("isMetering"));
            assertEquals("e1", event("closeReader").get("editionguid"));
        }
    }

    @Test
    public void theReadersActionsOpenTheSdkScreens() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            FlutterReaderContainerActivity reader = open().get();
            Map<String, Class<?>> screens = new HashMap<>();
            screens.put("archive", PSArchiveActivity.class);
            screens.put("search", PSSearchActivity.class);
            screens.put("bookmarks", PSBookmarksContainerActivity.class);
            screens.put("downloads", PSDownloadsContainerActivity.class);
            screens.put("pageBrowser", PSPageBrowserActivity.class);
            // Each screen name goes through the SDK action manager as an OPEN_CUSTOM_VIEW action.
            // getNextStartedActivity consumes one intent per pass, so each pass checks only the
            // start it caused, whatever order the HashMap yields.
            for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
                Action action = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, "test");
                action.addParam(Action.ActionParam.CUSTOM_VIEW, screen.getKey());
                ReaderManagerInstance.getInstance().getActionManager().notify(action);
                Intent intent = shadowOf(reader).getNextStartedActivity();
                assertEquals(screen.getValue().getName(), intent.getComponent().getClassName());
                assertEquals("e1", intent.getStringExtra("arg_edition_id"));
            }
        }
    }

    @Test
    public void anUnknownEditionOpensNothingAndAPageOutOfRangeOpensTheFirst() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            dart = ReaderTest.start("Reader");
            // An unknown guid is still answered with true, yet no activity is started.
            assertEquals(Boolean.TRUE, dart.call("Reader", "loadedition", map("editionguid", "nope", "page", 1, "pageBrowersShowPlaceholderImage", false)).value);
            assertNull(DartSide.nextStartedActivity(dart.activity));

            // open starts a fresh main activity; page 99 is out of range, so the reader falls back
            // to page 1.
            open("page", 99);
            assertEquals("1", event("editionLoaded").get("pageNumber"));
        }
    }

    @Test
    public void theReaderViewPlatformViewLoadsItsConfigAndOpensThePublicationsFirstEdition() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            dart = ReaderTest.start("Reader");
            // Creating the ReaderView platform view with no arguments makes native code load its
            // config and start the reader on its own; the test polls up to 5 s for that start.
            dart.engine.getPlatformViewsController().createView("ReaderView", null);
            Intent[] opened = new Intent[1];
            DartSide.idleUntil(() -> (opened[0] = DartSide.nextStartedActivity(dart.activity)) != null, 5000);
            assertEquals(FlutterReaderContainerActivity.class.getName(), opened[0].getComponent().getClassName());
            Robolectric.buildActivity(FlutterReaderContainerActivity.class, opened[0]).setup();
            DartSide.idleUntil(() -> event("editionLoaded") != null, 10000);
            // The publication's first edition in the feed is e1.
            assertEquals("e1", event("editionLoaded").get("editionguid"));
        }
    }
}
