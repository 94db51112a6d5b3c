/*
 * Supplies the POST body for SimpleHttp: JSON from mJObject when set, otherwise a URL-encoded form
 * from mFormContent, otherwise an empty body, and sends it with a fixed length.
 */
package com.sollario.httputils.simple;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** A POST request whose body is mJObject as JSON, else mFormContent as a form, else empty. */
public class SimplePoster extends SimpleHttp {

    public JSONObject mJObject;
    public HashMap<String, String> mFormContent;

    @Override
    protected void writeRequest(HttpURLConnection connection) throws IOException {
        String body = "";
        if (mJObject != null) {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            body = mJObject.toString();
        } else if (mFormContent != null) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : mFormContent.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Each key and value is encoded, so a field q with value "a b" becomes q=a+b;
                // fields come in HashMap order, which is unspecified.
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            body = form.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Counts bytes, not characters, so a body "é" declares length 2; it must be set before
        // getOutputStream opens the stream.
        connection.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
    }
}
