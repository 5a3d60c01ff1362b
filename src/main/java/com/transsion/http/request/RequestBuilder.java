/*
 * Collects one request's settings: the shared ones arrive through the constructor and are final,
 * while each subclass sets its own protected fields after super(). build() copies the current
 * values into a Request2, and toRequestCall() hands this builder to a RequestCall.
 */
package com.transsion.http.request;

import android.content.Context;

import com.transsion.http.RequestCall;

import java.io.File;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The settings of one call, turned into a Request2 by build().
 */
public abstract class RequestBuilder {
    protected final String url;
    protected final Object tag;
    protected final HttpMethod method;
    protected final Map<String, String> headers;
    protected final boolean logEnabled;
    protected final int connectTimeoutMs;
    protected final int readTimeoutMs;
    protected final boolean httpCacheEnabled;
    protected final SSLSocketFactory sslSocketFactory;
    protected final HostnameVerifier hostnameVerifier;
    /**
     * Type-specific fields default to null or false; a subclass that never sets them yields a
     * Request2 holding those defaults.
     */
    protected Context context;
    protected String body;
    protected BodyType bodyType;
    protected String savePath;
    protected boolean resume;
    protected File cacheConfig;

    protected RequestBuilder(String url, Object tag, HttpMethod method, Map<String, String> headers,
                             boolean logEnabled, int connectTimeoutMs, int readTimeoutMs,
                             boolean httpCacheEnabled, SSLSocketFactory sslSocketFactory,
                             HostnameVerifier hostnameVerifier) {
        this.url = url;
        this.tag = tag;
        this.method = method;
        // Kept by reference; Request2 makes its own copy at build time.
        this.headers = headers;
        this.logEnabled = logEnabled;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.httpCacheEnabled = httpCacheEnabled;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

    /**
     * Each call makes a fresh Request2 from the fields as they stand at that moment.
     */
    public Request2 build() {
        return new Request2(this);
    }

    public RequestCall toRequestCall() {
        return new RequestCall(this);
    }
}
