/*
 * Builds the tests' feed server. The constructor registers one fixed response per path with
 * serve(), starts an HTTPS server on a free loopback port and then opens the tunnel to it.
 * articles() adds more paths to the running server, and close() releases any held zip request
 * before stopping the server and then the tunnel.
 */
package com.sollario.feedapp;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * The publisher's feed as the tests make it, on a loopback https server that the JVM's https
 * proxy setting sends the feed's addresses to: a config, editions "e1" (three pages in two
 * sections, each page's image 30x20, page 1 with a hotspot for article "a1-1") and "slow" (whose zip waits for {@link #release}), and
 * publication "pub" (config name "test") with edition "e1"; any other edition is not found.
 */
final class ReaderFeed implements AutoCloseable {
    /**
     * The base of every URL the feed's JSON points at; the paths served below are relative to it.
     */
    static final String FEED = "https://feed.feededition.sollario.com";
    final HttpServer server;
    /**
     * One count; a request on /zip/slow waits until it reaches zero, and close() counts it down
     * too so no handler stays blocked.
     */
    final CountDownLatch release = new CountDownLatch(1);
    private final AutoCloseable tunnel;

    ReaderFeed() throws Exception {
        // The same TLS context serves the HTTPS server and the tunnel.
        SSLContext tls = LoopbackServer.tls();
        // Port 0 picks a free port, which the tunnel reads back below.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        server = https;
        // The config has one header item on the right, labelled TTS, whose action is
        // toggleTTSDialog.
        serve("/config", "{\"articles\":{\"header\":{\"items\":{\"right\":[{\"states\":{\"DEFAULT\":{\"label\":\"TTS\",\"action\":{\"name\":\"toggleTTSDialog\"}}}}]}}}}".getBytes(StandardCharsets.UTF_8));
        // Both editions get the same JSON except the guid; andZipUrl is FEED plus "/zip/" plus the
        // guid, e.g. FEED + "/zip/e1".
        for (String guid : new String[]{"e1", "slow"}) {
            serve("/editions/" + guid, ("{\"editionguid\":\"" + guid + "\",\"publicationGuid\":\"pub\",\"publication\":\"Daily\",\"name\":\"Monday\","
                    + "\"date\":\"2024-01-01\",\"lastmodified\":\"2024-01-01T10:00:00Z\",\"pages\":\"3\",\"andZipUrl\":\"" + FEED + "/zip/" + guid + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Maps the publication config name "test" to the unique id "pub".
        serve("/publications/test/config", "{\"reader\":{\"settings\":{\"uniqueId\":\"pub\"}}}".getBytes(StandardCharsets.UTF_8));
        // The edition list holds e1 only.
        serve("/publications/pub/editions", "{\"publicationGuid\":\"pub\",\"editions\":[{\"editionguid\":\"e1\"}]}".getBytes(StandardCharsets.UTF_8));
        // HttpServer picks the context with the longest matching path prefix, so page requests
        // reach this handler rather than "/editions/e1".
        serve("/editions/e1/page", thumbnail());
        // Page p1's media list has one ARTICLE object, the hotspot for "a1-1".
        serve("/media/p1", "[{\"mediaType\":\"ARTICLE\",\"file\":\"a1-1\"}]".getBytes(StandardCharsets.UTF_8));
        serve("/zip/e1", zip());
        // The zip is sent only after release reaches zero; an interrupt ends the wait early and
        // the zip is still sent.
        server.createContext("/zip/slow", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            send(exchange, zip());
        });
        server.start();
        // Opened after the server starts, on its bound port and with the same TLS context.
        tunnel = LoopbackServer.tunnelHttps(server.getAddress().getPort(), tls);
    }

    /**
     * The same fields as the served edition JSON, without andZipUrl, as a map for comparing with
     * what Dart gets.
     */
    static HashMap<String, Object> editionJson(String guid) {
        return DartSide.map("editionguid", guid, "publicationGuid", "pub", "publication", "Daily", "name", "Monday",
                "date", "2024-01-01", "lastmodified", "2024-01-01T10:00:00Z", "pages", "3");
    }

    /**
     * Edition "a1" (e1's zip) with an article list of three: "a1-1" with two paragraphs, a listen
     * button and a link, "a1-2" with one paragraph, and "a1-3" whose page the feed doesn't have.
     */
    ReaderFeed articles() {
        // a1 reuses e1's zip and adds popupListUrl, which points at the article list below.
        serve("/editions/a1", ("{\"editionguid\":\"a1\",\"publicationGuid\":\"pub\",\"publication\":\"Daily\",\"name\":\"Monday\",\"pages\":\"3\","
                + "\"lastmodified\":\"2024-01-01T10:00:00Z\",\"andZipUrl\":\"" + FEED + "/zip/e1\",\"popupListUrl\":\"" + FEED + "/articles/a1\"}")
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder list = new StringBuilder("[");
        for (int n = 1; n <= 3; n++) {
            // Builds the list by pages; n=1 gives pageguid "a1-1", pageNumber 1, name "Story 1"
            // and url FEED + "/article/1", with a comma before every entry after the first.
            list.append(n > 1 ? "," : "").append("{\"pageguid\":\"a1-").append(n).append("\",\"pageNumber\":").append(n)
                    .append(",\"name\":\"Story ").append(n).append("\",\"author\":\"Ann\",\"url\":\"").append(FEED).append("/article/").append(n).append("\"}");
        }
        serve("/articles/a1", list.append("]").toString().getBytes(StandardCharsets.UTF_8));
        // The button and link sit outside the textContainer div, which holds only the paragraphs.
        serve("/article/1", article("Story one", "<p>First paragraph.</p><p>Second paragraph.</p>",
                "<button onclick=\"read()\">Listen</button><a href=\"https://example.org/more\">More</a>"));
        serve("/article/2", article("Story two", "<p>Only paragraph.</p>", ""));
        return this;
    }

    private static byte[] article(String title, String text, String extra) {
        // og:url is built from the title with spaces as hyphens: "Story one" ends in "/Story-one".
        return ("<html><head><title>" + title + "</title><meta property=\"og:url\" content=\"https://daily.example/" + title.replace(' ', '-')
                + "\"></head><body>" + extra + "<div class=\"textContainer\">" + text + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private void serve(String path, byte[] body) {
        // createContext throws IllegalArgumentException for a path that already has a context, so
        // each path, and articles() itself, can be registered only once per feed.
        server.createContext(path, exchange -> send(exchange, body));
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
        // Always answers 200 with the full length, and closing the stream ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] thumbnail() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 30x20 PNG, the size the tests expect for each page image.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pages.json"));
            // Only p1 has a mediaObjectsUrl; the sections start News at page 1 and Sport at page
            // 3.
            zip.write(("{\"pages\":[{\"pageguid\":\"p1\",\"pageNumber\":1,\"name\":\"Front\",\"file\":\"1.pdf\",\"mediaObjectsUrl\":\"" + FEED + "/media/p1\"},"
                    + "{\"pageguid\":\"p2\",\"pageNumber\":2,\"name\":\"News\",\"file\":\"2.pdf\"},"
                    + "{\"pageguid\":\"p3\",\"pageNumber\":3,\"name\":\"Sport\",\"file\":\"3.pdf\"}],"
                    + "\"sections\":[{\"name\":\"News\",\"startPage\":1},{\"name\":\"Sport\",\"startPage\":3}]}").getBytes(StandardCharsets.UTF_8));
            for (int page = 1; page <= 3; page++) {
                zip.putNextEntry(new ZipEntry(page + ".pdf"));
                // Each PDF entry is 2000 bytes of filler with the expected file name.
                zip.write(new byte[2000]);
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() throws Exception {
        // Counts down first so a held slow request can answer and end before the server stops, and
        // only then is the tunnel closed.
        release.countDown();
        server.stop(0);
        tunnel.close();
    }
}
