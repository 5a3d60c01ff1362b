/*
 * Runs HTTP calls asynchronously: dispatch queues each RequestCall on a shared cached pool, and
 * perform runs it. When the call has a DiskCache, perform first tries to answer from it, keyed by
 * the Md5CacheKey of the URL. Otherwise it opens the connection from the call's UriRequest. The
 * response is then either streamed into the save path or read fully into memory and cached.
 * Outcomes reach the callback through success or failure, and the connection is disconnected on
 * every path.
 */
package com.transsion.http.dispatcher;

import android.util.Log;

import com.transsion.http.Md5CacheKey;
import com.transsion.http.RequestCall;
import com.transsion.http.cache.DiskCache;
import com.transsion.http.impl.IHttpCallback;
import com.transsion.http.request.Request2;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs each call on a background thread over HttpURLConnection.
 */
public class DefaultDispatcher implements Dispatcher {
    private static final String TAG = "HttpClient";
    /**
     * Shared by all dispatchers. Threads are created on demand, reused when idle and named
     * http-dispatcher; as daemons they do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http-dispatcher");
            t.setDaemon(true);
            return t;
        }
    });

    public DefaultDispatcher() {
    }

    @Override
    public void dispatch(final RequestCall call, final IHttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform(call, callback);
            }
        });
    }

    private void perform(RequestCall call, IHttpCallback callback) {
        Request2 request = call.getRequest();
        boolean log = request.isLogEnabled();
        HttpURLConnection conn = null;
        try {
            DiskCache cache = call.getDiskCache();
            // The key is computed only when a cache exists. It is reused below to store the
            // fetched body.
            String key = cache == null ? null : new Md5CacheKey(request.getUrl()).getKey();
            if (cache != null) {
                byte[] cached = cache.get(key);
                if (cached != null) {
                    if (log) {
                        Log.d(TAG, "cache hit " + request.getUrl());
                    }
                    // A cache hit always reports 200 and never touches the network.
                    success(callback, 200, cached);
                    return;
                }
            }
            if (log) {
                Log.d(TAG, request.getMethod() + " " + request.getUrl() + " headers=" + request.getHeaders()
                        + (request.getBody() == null ? "" : " body=" + request.getBody()));
            }
            conn = call.getUriRequest().connect();
            int code = conn.getResponseCode();
            if (log) {
                Log.d(TAG, "response " + code + " " + request.getUrl());
            }
            // Any status outside 2xx fails with the error body and an IOException naming the
            // status. For example, a 404 reports code 404 with a message starting "HTTP 404".
            if (code < 200 || code >= 300) {
                byte[] body = read(conn.getErrorStream());
                failure(callback, code, body, new IOException("HTTP " + code + " " + conn.getResponseMessage()));
                return;
            }
            if (request.getSavePath() != null) {
                // A 206 Partial Content response appends to the existing file, so a ranged request
                // continues a download; any other 2xx overwrites the file.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(request.getSavePath(), append)) {
                    copy(in, out);
                }
                // For downloads the callback body is the save path in UTF-8, not the content.
                success(callback, code, request.getSavePath().getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = read(conn.getInputStream());
            // Empty bodies are not cached, so an empty response is fetched again next time.
            if (cache != null && body.length > 0) {
                cache.put(key, body);
            }
            if (log) {
                Log.d(TAG, "body " + new String(body, StandardCharsets.UTF_8));
            }
            success(callback, code, body);
        } catch (Exception e) {
            if (log) {
                Log.w(TAG, "failed " + request.getUrl(), e);
            }
            // Exceptions report code 0, with the exception message as the body, or the text "null"
            // when the exception has no message.
            failure(callback, 0, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void success(IHttpCallback callback, int code, byte[] body) {
        if (callback != null) {
            callback.sendSuccessMessage(code, body);
        }
    }

    private static void failure(IHttpCallback callback, int code, byte[] body, Throwable error) {
        if (callback != null) {
            callback.sendFailureMessage(code, body, error);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream, such as an error response with no body, reads as an empty array.
        if (in != null) {
            // The try-with-resources closes the stream once copying ends or fails.
            try (InputStream src = in) {
                copy(src, out);
            }
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Copies in 8 KB chunks until the end of the stream, writing only the n bytes each read
        // returned.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
