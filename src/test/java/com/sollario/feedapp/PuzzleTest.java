/*
 * Runs the puzzle plugin against a loopback HTTP server that serves zipped puzzles. loadpuzzle
 * opens a pager activity whose pages download, cache and render each zip into an HTML template,
 * downloadPuzzles only fills the cache, and the pager's buttons call back to Dart or post print
 * events. start() gives each test a fresh server and app, and stopServer() ends the server. served
 * and requested are shared between the test thread and the server's handler thread.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.event.PrintEvent;
import com.sollario.feedapp.puzzle.PuzzlePagerAdapter;
import com.sollario.feedapp.puzzle.WebViewPuzzleActivity;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    /** The puzzle server's zips by path; any other path is not found. */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Synchronized because the server's handler thread appends while the test thread reads; every
     * request is kept, repeats included, so tests can count them.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private DartSide app;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            byte[] body = served.get(path);
            // A length of -1 makes HttpServer send no body, so an unknown path gets an empty 404;
            // a known one gets 200 and exactly body.length bytes.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange, so the app's download sees the response complete.
            exchange.close();
        });
        server.start();
        app = new DartSide();
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves a puzzle zip, holding its index.html, at path. */
    private void serve(String path, String html) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip holds one entry, index.html; these exact bytes are what the server sends and
        // what cached() is compared against.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(html.getBytes(StandardCharsets.UTF_8));
        }
        served.put(path, bytes.toByteArray());
    }

    /**
     * Returns the file's bytes from the app's cache dir, or null if it is missing or unreadable,
     * so a test can assert that a download never happened.
     */
    private static byte[] cached(Context context, String name) {
        try {
            return Files.readAllBytes(new File(context.getCacheDir(), name).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Dart's loadpuzzle with the items as url, puzzleid pairs; the viewer that it starts. */
    private WebViewPuzzleActivity loadPuzzle(int position, String... urlsAndIds) {
        // urlsAndIds must come in pairs; each pair becomes one item map with its url and puzzleid.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < urlsAndIds.length; i += 2) {
            items.add(DartSide.map("url", urlsAndIds[i], "puzzleid", urlsAndIds[i + 1]));
        }
        // Colors go as hex without "#"; position chooses the page the viewer opens on.
        DartExecutor.Reply reply = app.call("PuzzlerSDK", "loadpuzzle", DartSide.map(
                "toolbarColor", "202020", "toolbarIconColor", "FFFFFF", "bottombarColor", "404040",
                "bottombarIconColor", "FFFFFF", "paletteName", "classic", "fontName", "Georgia",
                "position", position, "puzzle", DartSide.map("items", items)));
        // The plugin answers true on starting the viewer, before any page has loaded.
        assertEquals(true, reply.value);
        // Builds the activity that MainActivity started, from that same intent, so the viewer sees
        // the options sent above.
        return Robolectric.buildActivity(WebViewPuzzleActivity.class, DartSide.nextStartedActivity(app.activity))
                .setup().get();
    }

    private static View page(WebViewPuzzleActivity viewer, int position) {
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // getRegisteredFragment gives the fragment the adapter made for that position; requireView
        // throws if its view does not exist yet.
        return ((PuzzlePagerAdapter) pager.getAdapter()).getRegisteredFragment(position).requireView();
    }

    /** The HTML that the page at position loads, once it is loaded. */
    private static String loadedHtml(WebViewPuzzleActivity viewer, int position) {
        // The page loads its HTML only after its download, so this waits up to 5 s for the load.
        ShadowWebView webView = shadowOf((WebView) page(viewer, position).findViewById(R.id.webview));
        DartSide.idleUntil(() -> webView.getLastLoadDataWithBaseURL() != null, 5000);
        // Content is loaded with the app's asset folder as base URL, so relative paths in the
        // template resolve against assets.
        assertEquals("file:///android_asset/", webView.getLastLoadDataWithBaseURL().baseUrl);
        return webView.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void loadpuzzleOpensThePagerOfPuzzlesBuiltFromTheTemplateAndNextAndPreviousMoveBetweenThem() throws IOException {
        serve("/one.zip", "<p>one</p>");
        serve("/two.zip", "<p>two</p>");
        WebViewPuzzleActivity viewer = loadPuzzle(0, url("/one.zip"), "one", url("/two.zip"), "two");

        String html = loadedHtml(viewer, 0);
        // The template points data-zip at the cached copy, named after the URL's last segment:
        // "/one.zip" becomes cacheDir/one.zip.
        assertTrue(html, html.contains("data-zip=\"" + new File(viewer.getCacheDir(), "one.zip").getPath() + "\""));
        assertTrue(html, html.contains("data-puzzle-id=\"one\" data-palette=\"classic\""));
        assertTrue(html, html.contains("data-keyboard-hidden=\"false\" data-font=\"Georgia\""));
        // The cached file must equal the served zip byte for byte.
        assertArrayEquals(served.get("/one.zip"), cached(viewer, "one.zip"));
        TextView count = viewer.findViewById(R.id.tvCount);
        // The counter is one-based: position 0 of two items shows "Puzzle 1 of 2".
        assertEquals("Puzzle 1 of 2", count.getText().toString());
        // On the first page the previous button is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.linearPrev).getVisibility());
        // toolbarColor "202020" becomes the fill #202020 of the toolbar's GradientDrawable, and
        // bottombarColor fills the bottom bar layout the same way.
        assertEquals(Color.parseColor("#202020"),
                ((GradientDrawable) viewer.findViewById(R.id.toolbar).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#404040"),
                ((GradientDrawable) viewer.findViewById(R.id.relativeLayout).getBackground()).getColor().getDefaultColor());

        // Next moves to position 1, the last page, where the next button is hidden.
        viewer.findViewById(R.id.linearNext).performClick();
        assertEquals("Puzzle 2 of 2", count.getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.linearNext).getVisibility());
        // The second page loads its own zip and carries its own puzzle id.
        assertTrue(loadedHtml(viewer, 1).contains("data-puzzle-id=\"two\""));

        viewer.findViewById(R.id.linearPrev).performClick();
        assertEquals("Puzzle 1 of 2", count.getText().toString());
    }

    @Test
    public void downloadPuzzlesCachesTheZipAndSkipsItWhenCachedOrOffline() throws IOException {
        serve("/a.zip", "a");
        serve("/b.zip", "b");
        serve("/c.zip", "c");
        Context context = app.activity;
        // The call answers true at once while the download runs in the background, hence the wait
        // for the cache file.
        assertEquals(true, app.call("PuzzlerSDK", "downloadPuzzles", DartSide.map("puzzleUrl", url("/a.zip"))).value);
        DartSide.idleUntil(() -> Arrays.equals(served.get("/a.zip"), cached(context, "a.zip")), 5000);
        assertArrayEquals(served.get("/a.zip"), cached(context, "a.zip"));

        // A second call for a URL already cached still answers true; the frequency check at the
        // end shows it made no new request.
        assertEquals(true, app.call("PuzzlerSDK", "downloadPuzzles", DartSide.map("puzzleUrl", url("/a.zip"))).value);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the download for b is skipped and the no-internet toast shows
        // instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(true, app.call("PuzzlerSDK", "downloadPuzzles", DartSide.map("puzzleUrl", url("/b.zip"))).value);
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        // downloads run one after another, so once c is in, a skipped one would have run before it
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.call("PuzzlerSDK", "downloadPuzzles", DartSide.map("puzzleUrl", url("/c.zip")));
        DartSide.idleUntil(() -> Arrays.equals(served.get("/c.zip"), cached(context, "c.zip")), 5000);
        assertArrayEquals(served.get("/c.zip"), cached(context, "c.zip"));
        // b never reached the cache.
        assertNull(cached(context, "b.zip"));
        // Distinct paths in request order: a, then c; b was never requested.
        assertEquals(List.of("/a.zip", "/c.zip"), requested.stream().distinct().collect(Collectors.toList()));
        // c was fetched once, so a having the same count means the repeat call for a added no
        // request.
        assertEquals(Collections.frequency(requested, "/c.zip"), Collections.frequency(requested, "/a.zip"));
    }

    /**
     * EventBus subscriber that records the position of each print event it gets between register
     * and unregister.
     */
    public static class Printed {
        final List<Integer> positions = new ArrayList<>();

        @Subscribe
        public void onPrintEvent(PrintEvent event) {
            positions.add(event.getPosition());
        }
    }

    @Test
    public void bookmarkShareAndPrintOnAPuzzle() throws IOException {
        serve("/one.zip", "<p>one</p>");
        serve("/two.zip", "<p>two</p>");
        // Dart answers true for isBookmark and null for every other method, so the page opens
        // bookmarked.
        app.dart.setDartHandler("PuzzlerSDK", (call, result) -> result.success("isBookmark".equals(call.method) ? true : null));
        WebViewPuzzleActivity viewer = loadPuzzle(1, url("/one.zip"), "one", url("/two.zip"), "two");
        // Waits for page 1 to load before the buttons are used.
        loadedHtml(viewer, 1);

        ImageView bookmark = viewer.findViewById(R.id.imgBookmark);
        // Bookmarked from the start, so the first click removes the bookmark (inactive icon) and
        // the second adds it back (active).
        assertEquals(R.drawable.bookmarkactive, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();
        assertEquals(R.drawable.bookmarkinactive, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();
        assertEquals(R.drawable.bookmarkactive, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        viewer.findViewById(R.id.imgShare).performClick();

        List<DartExecutor.DartCall> calls = app.callsToDart("PuzzlerSDK");
        // Calls to Dart in order: the initial query, the removal, the re-add, then share.
        assertEquals(List.of("isBookmark", "removeBookmark", "bookmarkPuzzle", "share"),
                calls.stream().map(call -> call.method).collect(Collectors.toList()));
        // Each call carries the current item, the page at position 1, as a JSON string of url and
        // puzzleid.
        String two = "{\"url\":\"" + url("/two.zip") + "\",\"puzzleid\":\"two\"}";
        assertTrue(calls.stream().allMatch(call -> two.equals(call.arguments)));

        Printed printed = new Printed();
        // Registered only around the click, so positions holds only this click's events.
        EventBus.getDefault().register(printed);
        // Cleared so the log count below covers only this click.
        ShadowLog.clear();
        viewer.findViewById(R.id.imgPrint).performClick();
        EventBus.getDefault().unregister(printed);
        assertEquals(List.of(1), printed.positions);
        // only the page at that position prints; this device has no print service, as Android logs
        assertEquals(1, ShadowLog.getLogsForTag("PrintManager").size());
    }

    @Test
    public void anEmptyListOpensNoPageAndAFailedDownloadShowsNoContent() {
        // With no items the adapter has no pages and nothing is sent to Dart.
        ViewPager empty = loadPuzzle(0).findViewById(R.id.viewPager);
        assertEquals(0, empty.getAdapter().getCount());
        assertTrue(app.callsToDart("PuzzlerSDK").isEmpty());

        // An unknown path gets a 404, so this page's download fails.
        WebViewPuzzleActivity viewer = loadPuzzle(0, url("/missing.zip"), "missing");
        View page = page(viewer, 0);
        // Waits up to 5 s for the failed download to show the no-content text.
        DartSide.idleUntil(() -> page.findViewById(R.id.noContentTv).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.noContentTv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        // A failed download loads no HTML into the web view.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
        // Only the missing path was requested.
        assertEquals(List.of("/missing.zip"), requested.stream().distinct().collect(Collectors.toList()));
    }
}
