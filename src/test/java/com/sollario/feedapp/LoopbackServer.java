/*
 * Test HTTP and HTTPS servers bound to the loopback address on a port the system picks, each
 * recording every request and answering with its Handler's Answer. The HTTPS side rests on one
 * PKCS12 keystore, made once per JVM by keytool, that serves as both key and trust material.
 * https() points the JVM's trust store properties at it until close() clears them, while
 * tunnelHttps sends every HttpsURLConnection, whatever its host, through a local CONNECT proxy to
 * one server port. Requests are recorded on server threads and read by the test thread.
 */
package com.sollario.feedapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A server on this machine's loopback address that stands for a sign-in or subscription server:
 * it records each request and answers it with what the test's handler returns.
 */
final class LoopbackServer implements AutoCloseable {

    /** A request as the server got it. */
    static final class Request {
        final String method;
        final String path;
        /**
         * Null when the request had no Authorization header.
         */
        final String authorization;
        final String body;

        Request(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            // The full request URI, query included, as the client sent it.
            this.path = exchange.getRequestURI().toString();
            this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            this.body = body;
        }
    }

    /** An answer: a status and a JSON (or empty) body. */
    static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Anything the handler throws is answered with status 599.
     */
    interface Handler {
        Answer answer(Request request) throws Exception;
    }

    /**
     * Used both as the keystore password and as the key password.
     */
    private static final String PASSWORD = "loopback";
    /**
     * Created lazily by certificate() and shared by every server and SSLContext in the JVM.
     */
    private static File sKeyStore;

    /**
     * Copy-on-write because the server's threads add while the test thread reads.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private LoopbackServer(HttpServer server, Handler handler) {
        this.server = server;
        // The "/" context matches every path, so one handler sees all requests.
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                Request request = new Request(exchange, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                requests.add(request);
                Answer answer = handler.answer(request);
                byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // For sendResponseHeaders, -1 means no body, so an empty Answer body sends none,
                // e.g. Answer(204, "").
                exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                // A failed read or handler is reported as status 599 with no body.
                exchange.sendResponseHeaders(599, -1);
            } finally {
                // Closed in every case so the exchange's streams are released.
                exchange.close();
            }
        });
        // Started here, so a returned server already listens and url() has a real port.
        server.start();
    }

    static LoopbackServer http(Handler handler) throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        return new LoopbackServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0), handler);
    }

    /**
     * An https server, for clients that take only https addresses. Its certificate, for 127.0.0.1
     * and the reader's feed hosts, is made for this test run and is what the JVM's https clients
     * trust while it runs.
     */
    static LoopbackServer https(Handler handler) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        // These properties are JVM-wide; close() clears them rather than restoring earlier values.
        System.setProperty("javax.net.ssl.trustStore", certificate().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        return new LoopbackServer(server, handler);
    }

    /** TLS with the run's certificate, which it also trusts. */
    static SSLContext tls() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(certificate())) {
            // Both the keystore and its key use PASSWORD, as keytool created them.
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore initialises the trust managers, so the context accepts its own
        // self-signed certificate.
        trustManagers.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null SecureRandom selects the default source.
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /**
     * Sends the JVM's https connections, to whatever host, to the https server on port: a CONNECT
     * proxy set as https.proxyHost/https.proxyPort tunnels them there, and HttpsURLConnection
     * trusts tls's certificate. Closing it puts back the settings that were there before.
     */
    static AutoCloseable tunnelHttps(int port, SSLContext tls) throws IOException {
        // Port 0 and the loopback address keep the proxy local; 50 is the accept backlog.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // proxy.close() makes accept throw, and the catch then ends this thread.
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    // A thread per connection lets several tunnels run at once.
                    new Thread(() -> tunnel(client, port)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        // The earlier values are kept so the returned closer can put them back; null means the
        // property was unset.
        String host = System.getProperty("https.proxyHost");
        String proxyPort = System.getProperty("https.proxyPort");
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        // Applies only to HttpsURLConnection objects created after this call.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return () -> {
            proxy.close();
            restore("https.proxyHost", host);
            restore("https.proxyPort", proxyPort);
            HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
        };
    }

    /** Answers the client's CONNECT request, then passes the bytes both ways. */
    private static void tunnel(Socket client, int port) {
        try (Socket in = client; Socket out = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream request = in.getInputStream();
            // Reads the CONNECT request up to its blank line; matched counts how much of
            // "\r\n\r\n" has been seen, and a mismatching '\r' restarts the count at 1. For
            // "\r\n\r\r\n\r\n" it goes 1, 2, 3, 1, 2, 3, 4. The requested host is never used:
            // every tunnel goes to port.
            for (int matched = 0, read; matched < 4; matched = read == "\r\n\r\n".charAt(matched) ? matched + 1 : read == '\r' ? 1 : 0) {
                // A client that closes before the blank line gets no answer, and both sockets are
                // closed.
                if ((read = request.read()) < 0) return;
            }
            // After this line the client starts TLS, which passes through unread.
            in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    request.transferTo(out.getOutputStream());
                    // Half-closing tells the server the client has finished sending.
                    out.shutdownOutput();
                } catch (IOException ignored) {
                }
            }).start();
            // Server-to-client bytes are copied on this thread; when they end, the try closes both
            // sockets, which also stops the other copy.
            out.getInputStream().transferTo(in.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /**
     * A null value puts back an unset property by clearing it.
     */
    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /**
     * Synchronized so concurrent first callers create only one keystore.
     */
    private static synchronized File certificate() throws Exception {
        if (sKeyStore == null) {
            File file = File.createTempFile("loopback", ".p12");
            // Only the unique temporary name is kept; keytool creates the file itself.
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "RSA", "-alias", "loopback", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1,DNS:*.feededition.sollario.com",
                    "-validity", "1", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // On failure sKeyStore stays null, so the next call tries again.
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            sKeyStore = file;
        }
        return sKeyStore;
    }

    /** The base address, e.g. http://127.0.0.1:port/ */
    String url() {
        String scheme = server instanceof HttpsServer ? "https" : "http";
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
        // Cleared for http servers as well, though only https() sets them.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }
}
