/*
 * Runs one HTTP request per execute() call on a shared cached thread pool and posts the outcome to
 * the main thread. send() opens the connection, applies the timeouts and custom headers, lets the
 * subclass's writeRequest add a method and body, then reads the status, body and headers into a
 * SimpleResponse. Any exception on the way is logged and turns into cancelled(), so a non-null
 * listener gets exactly one of finished or cancelled.
 */
package com.sollario.httputils.simple;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;

/**
 * A small asynchronous HTTP client: execute() sends the request on a background thread and hands
 * the response to mListener on the main thread. Any status is a response (finished); a request
 * that gets no response at all is cancelled.
 */
public abstract class SimpleHttp {

    public interface HttpResponseListener {
        void finished(SimpleResponse response);

        void cancelled();
    }

    private static final int TIMEOUT_MILLIS = 30000;
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public String mUrl;
    public HttpResponseListener mListener;
    public HashMap<String, String> mCustomHeaders;

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Captured now, so changing mListener after execute() does not redirect this request's
        // result; mUrl and mCustomHeaders, by contrast, are read later on the worker thread.
        final HttpResponseListener listener = mListener;
        sExecutor.execute(() -> {
            SimpleResponse response = null;
            try {
                response = send();
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a timeout or an I/O error, leaves response
                // null, which becomes cancelled() below.
                e.printStackTrace();
            }
            final SimpleResponse result = response;
            mainHandler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.finished(result);
                } else {
                    listener.cancelled();
                }
            });
        });
    }

    /** Writes the method and body of the request; a GET has none. */
    protected void writeRequest(HttpURLConnection connection) throws IOException {
    }

    private SimpleResponse send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (mCustomHeaders != null) {
                for (Map.Entry<String, String> header : mCustomHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Must run after the custom headers, so a Content-Type set here replaces a custom one,
            // and before getResponseCode, which sends the request.
            writeRequest(connection);

            SimpleResponse response = new SimpleResponse();
            response.mStatusCode = connection.getResponseCode();
            // For a status of 400 and above the body comes from getErrorStream, which may be null;
            // read() turns null into an empty string. Example: a 404 page's text lands in mContent
            // with mStatusCode 404.
            response.mContent = read(response.mStatusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
            response.mHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key; skipping it keeps only
                // named headers, and each value of a repeated header becomes its own pair.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.mHeaders.add(new Pair<>(header.getKey(), value));
                    }
                }
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
