/*
 * Runs the reader channels end to end. start() sets the api key, download() asks Reader for an
 * edition, and progress() waits until the edition's progress calls to Dart end in 100 or -1. Each
 * test opens its own ReaderFeed in try-with-resources, so the server stops afterwards. The "slow"
 * edition finishes only after feed.release is counted down, and otherwise stalls.
 */
package com.sollario.feedapp;

import static com.sollario.feedapp.DartSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ImageView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.db.ReaderDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The reader SDK's jobs on the "Reader" and "AutoDownload" channels, with the feed on a loopback
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    static DartSide start(String channel) {
        DartSide dart = new DartSide();
        // Every other call needs the key first, as aCallBeforeSetApiKeyIsAnError shows, and the
        // reply has to be TRUE.
        assertEquals(Boolean.TRUE, dart.call(channel, "setApiKey", map("api", "key")).value);
        return dart;
    }

    /** The progress percents Dart got for the edition, once the last (100 or -1) has come. */
    static List<Object> progress(DartSide dart, String guid) {
        return progress(dart, guid, 10000);
    }

    static List<Object> progress(DartSide dart, String guid, long millis) {
        // Polls for up to millis until the newest call on Channel<guid> carries percent 100,
        // meaning done, or -1, meaning failed.
        DartSide.idleUntil(() -> {
            List<DartExecutor.DartCall> calls = dart.callsToDart("Channel" + guid);
            if (calls.isEmpty()) return false;
            // The percent can arrive as any Number, so doubleValue lets both 100 and 100.0 end the
            // wait.
            double last = ((Number) ((Map<?, ?>) calls.get(calls.size() - 1).arguments).get("percent")).doubleValue();
            return last == 100 || last == -1;
        }, millis);
        List<Object> percents = new ArrayList<>();
        for (DartExecutor.DartCall call : dart.callsToDart("Channel" + guid)) {
            // Every call on that channel has to be a progress<guid> call.
            assertEquals("progress" + guid, call.method);
            percents.add(((Map<?, ?>) call.arguments).get("percent"));
        }
        return percents;
    }

    static void download(DartSide dart, String guid) {
        assertEquals(Boolean.TRUE, dart.call("Reader", "downloadedition", map("editionJson", ReaderFeed.editionJson(guid))).value);
    }

    @Test
    public void aCallBeforeSetApiKeyIsAnError() {
        DartSide dart = new DartSide();
        assertEquals(DartExecutor.Reply.Status.ERROR, dart.call("Reader", "init", null).status);
        // An empty key is refused with FALSE rather than with an error.
        assertEquals(Boolean.FALSE, dart.call("Reader", "setApiKey", map("api", "")).value);
    }

    @Test
    public void setApiKeyLoadsTheRemoteConfigAndInitAnswersAnEmptyList() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("Reader");
            assertEquals("TTS", ReaderManagerInstance.getInstance().getConfigManager().getConfig().articles.header.getItems().right
                    .get(0).getState(com.sollario.reader_sdk.component.object.config.PSConfigItemState.ITEM_STATE.DEFAULT).label);
            // With no downloads stored, init answers an empty list.
            assertEquals(new ArrayList<>(), dart.call("Reader", "init", null).value);
        }
    }

    @Test
    public void setApiKeyFallsBackToTheDefaultConfigWithoutTheFeedsConfig() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            feed.server.removeContext("/config");
            // With /config removed and the request queue's cache cleared, no earlier response can
            // stand in, so the default config, which has no right-hand header items, is used.
            RequestQueueSingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().getCache().clear();
            start("Reader");
            assertTrue(ReaderManagerInstance.getInstance().getConfigManager().getConfig().articles.header.getItems().right.isEmpty());
        }
    }

    @Test
    public void downloadEditionThenListAndDeleteIt() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("Reader");
            download(dart, "e1");
            List<Object> percents = progress(dart, "e1");
            // Progress starts at 0 and ends at 100 once the edition is stored.
            assertEquals(0.0, percents.get(0));
            assertEquals(100.0, percents.get(percents.size() - 1));

            List<?> downloads = (List<?>) dart.call("Reader", "downloads", map()).value;
            assertEquals(1, downloads.size());
            Map<?, ?> edition = (Map<?, ?>) downloads.get(0);
            assertEquals("e1", edition.get("editionguid"));
            assertEquals("Monday", edition.get("name"));
            assertEquals("pub", edition.get("pubGUID"));
            assertEquals("Daily", edition.get("pubname"));
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "editions/e1");
            assertTrue(dir.exists());

            // Deleting removes the edition from the listing and also removes the editions/e1
            // directory.
            assertEquals(Boolean.TRUE, dart.call("Reader", "deletedownloadedition", map("editionJson", ReaderFeed.editionJson("e1"))).value);
            assertEquals(0, ((List<?>) dart.call("Reader", "downloads", map()).value).size());
            assertFalse(dir.exists());
        }
    }

    @Test
    public void anUnknownEditionFailsItsDownload() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("Reader");
            download(dart, "nope");
            List<Object> percents = progress(dart, "nope");
            assertEquals(0.0, percents.get(0));
            // -1 is the percent Dart receives for a failed download.
            assertEquals(-1.0, percents.get(percents.size() - 1));
        }
    }

    /** The edition that Reader getDownloading lists first, once it lists one; else null. */
    static Object downloading(DartSide dart) {
        List<List<?>> downloading = new ArrayList<>();
        DartSide.idleUntil(() -> {
            // Each poll's answer goes in at index 0, so after the wait that slot holds the latest
            // answer. The list is also what lets the lambda hand its result out.
            downloading.add(0, (List<?>) dart.call("Reader", "getDownloading", map()).value);
            return !downloading.get(0).isEmpty();
        }, 5000);
        return downloading.get(0).isEmpty() ? null : ((Map<?, ?>) downloading.get(0).get(0)).get("editionguid");
    }

    @Test
    public void aDownloadUnderWayIsListedAndCancelled() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("Reader");
            download(dart, "slow");
            assertEquals("slow", downloading(dart));

            // Without the stored editions to describe them, the guids are listed, on the main thread.
            SupportSQLiteDatabase db = ReaderDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase();
            // Renaming the table makes edition lookups fail, so getDownloading falls back to
            // listing bare guids. The name is restored right after the call.
            db.execSQL("ALTER TABLE ReaderEdition RENAME TO Hidden");
            DartExecutor.Reply guids = dart.call("Reader", "getDownloading", map());
            db.execSQL("ALTER TABLE Hidden RENAME TO ReaderEdition");
            assertEquals(List.of("slow"), guids.value);
            assertEquals(Looper.getMainLooper().getThread(), guids.thread);

            // Without url the cancel is refused with FALSE; with both url and guid it is accepted.
            assertEquals(Boolean.FALSE, dart.call("Reader", "cancelEditionDownload", map("editionGuid", "slow")).value);
            assertEquals(Boolean.TRUE, dart.call("Reader", "cancelEditionDownload", map("url", "pub", "editionGuid", "slow")).value);
            // Releasing the held response lets the worker reach its cancel check, so the download
            // ends as failed.
            feed.release.countDown();
            List<Object> percents = progress(dart, "slow");
            assertEquals(-1.0, percents.get(percents.size() - 1));
        }
    }

    @Test
    public void aDownloadWhoseServerStallsFailsOnceItsReadTimesOut() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("Reader");
            download(dart, "slow");
            // The slow response is never released here. The 40-second wait outlasts the 30-second
            // read timeout that PSEditionManager sets, so the stalled read fails and -1 arrives.
            List<Object> percents = progress(dart, "slow", 40000);
            assertEquals(-1.0, percents.get(percents.size() - 1));
        }
    }

    @Test
    public void setApiKeyOnAnyChannelLeavesTheDownloadUnderWay() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("Reader");
            download(dart, "slow");
            downloading(dart);
            // Setting the key again, on either channel, keeps the running download listed, and the
            // download still finishes after the release.
            assertEquals(Boolean.TRUE, dart.call("AutoDownload", "setApiKey", map("api", "key")).value);
            assertEquals(Boolean.TRUE, dart.call("Reader", "setApiKey", map("api", "key")).value);
            assertEquals("slow", downloading(dart));
            feed.release.countDown();
            List<Object> percents = progress(dart, "slow");
            assertEquals(100.0, percents.get(percents.size() - 1));
        }
    }

    @Test
    public void bookmarksAreListedWithTheirEditionAndDeleted() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("Reader");
            download(dart, "e1");
            progress(dart, "e1");
            // Pages p2 and p3 of e1 are marked as bookmarked through the content manager.
            bookmark("p2");
            bookmark("p3");

            List<?> bookmarks = (List<?>) dart.call("Reader", "bookmarks", null).value;
            assertEquals(2, bookmarks.size());
            Map<?, ?> first = (Map<?, ?>) bookmarks.get(0);
            assertEquals("e1", first.get("editionguid"));
            assertEquals("Daily", first.get("pubname"));
            assertEquals("replica", first.get("type"));

            assertEquals(Boolean.TRUE, dart.call("Reader", "deletebookmark", map("editionguid", "e1", "pageId", "p2", "page", 2)).value);
            // The reply comes before the removal, which runs in the background, is stored.
            DartSide.idleUntil(() -> ((List<?>) dart.call("Reader", "bookmarks", null).value).size() == 1, 5000);
            List<?> left = (List<?>) dart.call("Reader", "bookmarks", null).value;
            assertEquals(1, left.size());
            // pageNum is the page's number, so p3 is listed as 3.
            assertEquals(3, ((Map<?, ?>) left.get(0)).get("pageNum"));

            assertEquals(Boolean.TRUE, dart.call("Reader", "deletebookmark", map("editionguid", "e1", "clearAll", true)).value);
            DartSide.idleUntil(() -> ((List<?>) dart.call("Reader", "bookmarks", null).value).isEmpty(), 5000);
            assertEquals(0, ((List<?>) dart.call("Reader", "bookmarks", null).value).size());

            // A bookmark whose edition is gone, from the device and the feed, is left out.
            bookmark("p1");
            // Deleting the edition keeps the bookmarked row of p1, and removing /editions/e1 means
            // the listing cannot fetch the edition again.
            assertEquals(Boolean.TRUE, dart.call("Reader", "deletedownloadedition", map("editionJson", ReaderFeed.editionJson("e1"))).value);
            feed.server.removeContext("/editions/e1");
            assertEquals(new ArrayList<>(), dart.call("Reader", "bookmarks", null).value);
        }
    }

    /** Bookmarks a stored page as the reader does. */
    static void bookmark(String pageId) {
        AtomicBoolean done = new AtomicBoolean();
        // The database read and the update run on a new thread while the main thread waits up to 5
        // seconds for either callback, so a failure also ends the wait.
        new Thread(() -> {
            ReaderPage page = ReaderDatabase.getInstance(RuntimeEnvironment.getApplication()).readerPageDao().getPage(pageId);
            page.setIsBookmarked(true);
            ReaderManagerInstance.getInstance().getContentManager().updatePage(page, new IContentManager.IContentListener<ReaderPage>() {
                @Override
                public void deliverContent(ReaderPage content) {
                    done.set(true);
                }

                @Override
                public void failed(ContentException e) {
                    done.set(true);
                }
            });
        }).start();
        DartSide.idleUntil(done::get, 5000);
    }

    @Test
    public void autoDownloadDownloadsAnEdition() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("AutoDownload");
            assertEquals(Boolean.TRUE, dart.call("AutoDownload", "downloadedition", map("editionJson", ReaderFeed.editionJson("e1"))).value);
            List<Object> percents = progress(dart, "e1");
            // Uses intValue because this channel's percent need not be a Double like the Reader
            // channel's.
            assertEquals(100, ((Number) percents.get(percents.size() - 1)).intValue());
        }
    }

    @Test
    public void downloadsGoOnWhenTheConfigAndItsFallbackFail() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            DartSide dart = start("Reader");
            assertEquals(Boolean.TRUE, dart.call("AutoDownload", "setApiKey", map("api", "key")).value);
            feed.server.removeContext("/config");
            RequestQueueSingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().getCache().clear();
            // The fallback config fails too, as a broken bundled one would.
            Field content = ReaderManager.class.getDeclaredField("mContentManager");
            content.setAccessible(true);
            content.set(ReaderManagerInstance.getInstance(), new PSContentManager(ReaderManagerInstance.getInstance()) {
                @Override
                public void getConfig(IContentManager.IContentListener<PSConfig> listener) {
                    listener.failed(new ContentException(ContentException.Reason.INVALID_CONFIG, "test"));
                }
            });

            download(dart, "e1");
            List<Object> percents = progress(dart, "e1");
            assertEquals(100.0, percents.get(percents.size() - 1));
            // slow is released before its download starts, so it completes instead of stalling.
            feed.release.countDown();
            assertEquals(Boolean.TRUE, dart.call("AutoDownload", "downloadedition", map("editionJson", ReaderFeed.editionJson("slow"))).value);
            percents = progress(dart, "slow");
            assertEquals(100, ((Number) percents.get(percents.size() - 1)).intValue());
        }
    }

    @Test
    public void aFailedImageIsTriedAgainOnceWithoutItsLmParameter() throws Exception {
        try (ReaderFeed feed = new ReaderFeed()) {
            start("Reader");
            AtomicInteger requests = new AtomicInteger();
            // Every request under /film gets 404 with no body and is counted.
            feed.server.createContext("/film", exchange -> {
                requests.incrementAndGet();
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            });
            // The url carries an lm parameter, which the retry is expected to drop.
            String url = ReaderFeed.FEED + "/film/x.jpg?size=400&lm=5";
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            // The view is tagged with the url it is meant to show.
            view.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, url);
            AtomicBoolean failed = new AtomicBoolean();
            ImageOptions options = new ImageOptions();
            options.placeholderResource = com.sollario.reader_sdk.R.drawable.cover_placeholder;
            options.fallbackResource = options.placeholderResource;
            options.errorResource = options.placeholderResource;
            ReaderManagerInstance.getInstance().getImageManager().loadImage(view, url, options, new IContentManager.IContentListener<ByteContent>() {
                @Override
                public void deliverContent(ByteContent content) {
                }

                @Override
                public void failed(ContentException e) {
                    failed.set(true);
                }
            });
            DartSide.idleUntil(failed::get, 5000);
            // Exactly two requests are expected: the first one with lm and a single retry without
            // it.
            assertEquals(2, requests.get());
        }
    }
}
