/*
 * Holds a snapshot of a RequestBuilder's settings, taken by build() and exposed through getters
 * that UriRequest reads when it opens the connection; every field is final and set once in the
 * constructor.
 */
package com.transsion.http.request;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * One request as built; it does not change.
 */
public class Request2 {
    private final String url;
    private final Object tag;
    private final HttpMethod method;
    private final Map<String, String> headers;
    private final boolean logEnabled;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final boolean httpCacheEnabled;
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    private final Context context;
    private final String body;
    private final BodyType bodyType;
    private final String savePath;
    private final boolean resume;
    private final File cacheConfig;

    /**
     * Package-private, so a Request2 is made through RequestBuilder.build(), which passes the
     * builder after its subclass constructor has filled the type-specific fields.
     */
    Request2(RequestBuilder b) {
        url = b.url;
        tag = b.tag;
        method = b.method;
        // Copies the headers into a new LinkedHashMap, so later edits to the builder's map don't
        // reach this request and iteration keeps the caller's order; a null map becomes empty, so
        // UriRequest can loop without a null check.
        headers = b.headers == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(b.headers);
        logEnabled = b.logEnabled;
        connectTimeoutMs = b.connectTimeoutMs;
        readTimeoutMs = b.readTimeoutMs;
        httpCacheEnabled = b.httpCacheEnabled;
        sslSocketFactory = b.sslSocketFactory;
        hostnameVerifier = b.hostnameVerifier;
        context = b.context;
        body = b.body;
        bodyType = b.bodyType;
        savePath = b.savePath;
        resume = b.resume;
        cacheConfig = b.cacheConfig;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Passed to HttpURLConnection.setConnectTimeout as milliseconds, where 0 means waiting without
     * limit and a negative value throws IllegalArgumentException.
     */
    public int getConnectTimeout() {
        return connectTimeoutMs;
    }

    public int getReadTimeout() {
        return readTimeoutMs;
    }

    public boolean isHttpCacheEnabled() {
        return httpCacheEnabled;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The POST body: form or JSON text, or for BodyType.FILE the path of the file to send.
     */
    public String getBody() {
        return body;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    /**
     * Where a download is written; null for other requests.
     */
    public String getSavePath() {
        return savePath;
    }

    /**
     * Read only together with a non-null save path.
     */
    public boolean isResume() {
        return resume;
    }

    /**
     * The disk cache folder of an image request with cache on, else null.
     */
    public File getCacheConfig() {
        return cacheConfig;
    }
}
