/*
 * A request builder with only the shared settings; body, save path and cache folder stay null, and
 * UriRequest writes a body only if the given method is POST.
 */
package com.transsion.http.request;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class GetCall extends RequestBuilder {

    public GetCall(String url, Object tag, HttpMethod method, Map<String, String> headers,
                   boolean logEnabled, int connectTimeoutMs, int readTimeoutMs, boolean httpCacheEnabled,
                   SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        super(url, tag, method, headers, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled,
                sslSocketFactory, hostnameVerifier);
    }
}
