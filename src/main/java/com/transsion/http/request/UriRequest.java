/*
 * Turns a Request2 into an opened HttpURLConnection: connect() applies TLS overrides, method,
 * timeouts, caching and headers in that order, adds a Range header for a resumed download, and for
 * POST streams the body through writeBody; reading the response is left to the caller.
 */
package com.transsion.http.request;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the connection of one request: method, headers, timeouts, caches, TLS settings and body.
 */
public class UriRequest {
    private final Request2 request;

    public UriRequest(Request2 request) {
        this.request = request;
    }

    /**
     * Connects, sends the body of a POST and returns the connection with its response pending.
     * A download with resume on asks for the rest of the file it finds at the save path.
     */
    public HttpURLConnection connect() throws IOException {
        // A malformed URL throws here as an IOException; openConnection itself does not contact
        // the server yet.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) conn;
            // A null factory or verifier leaves the platform default in place; plain http skips
            // this block.
            if (request.getSslSocketFactory() != null) {
                https.setSSLSocketFactory(request.getSslSocketFactory());
            }
            if (request.getHostnameVerifier() != null) {
                https.setHostnameVerifier(request.getHostnameVerifier());
            }
        }
        conn.setRequestMethod(request.getMethod() == null ? "GET" : request.getMethod().name());
        conn.setConnectTimeout(request.getConnectTimeout());
        conn.setReadTimeout(request.getReadTimeout());
        conn.setUseCaches(request.isHttpCacheEnabled());
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        // Set after the caller's headers, so it replaces any Range they gave; a missing or empty
        // file has length 0, and then the whole file is requested.
        if (request.getSavePath() != null && request.isResume()) {
            File file = new File(request.getSavePath());
            if (file.length() > 0) {
                conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
            }
        }
        if (request.getMethod() == HttpMethod.POST) {
            writeBody(conn);
        }
        return conn;
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        // A null type falls back to FORM and a null body to an empty one, which still sends a
        // zero-length POST.
        BodyType type = request.getBodyType() == null ? BodyType.FORM : request.getBodyType();
        String body = request.getBody() == null ? "" : request.getBody();
        InputStream in;
        long length;
        if (type == BodyType.FILE) {
            // setDefault keeps a Content-Type the caller already set.
            setDefault(conn, "Content-Type", "application/octet-stream");
            // For FILE the body is a path; a missing file throws FileNotFoundException when it is
            // opened.
            File file = new File(body);
            length = file.length();
            in = new FileInputStream(file);
        } else {
            setDefault(conn, "Content-Type", type == BodyType.JSON
                    ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            length = bytes.length;
            in = new ByteArrayInputStream(bytes);
        }
        // Fixed-length mode sends Content-Length and streams without buffering the whole body; it
        // must come before getOutputStream, and for example "a=1&b=2" gives a length of 7.
        conn.setFixedLengthStreamingMode(length);
        // Try-with-resources closes the source and the request stream even when a write fails.
        try (InputStream src = in; OutputStream out = conn.getOutputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = src.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    private static void setDefault(HttpURLConnection conn, String key, String value) {
        if (conn.getRequestProperty(key) == null) {
            conn.setRequestProperty(key, value);
        }
    }
}
