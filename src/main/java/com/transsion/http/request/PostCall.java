/*
 * Builds a request that carries a body and its type; UriRequest writes them only when the given
 * method is POST, treating a null type as FORM and a null body as empty.
 */
package com.transsion.http.request;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class PostCall extends RequestBuilder {

    public PostCall(String url, Object tag, HttpMethod method, Map<String, String> headers, String body,
                    boolean logEnabled, int connectTimeoutMs, int readTimeoutMs, boolean httpCacheEnabled,
                    BodyType bodyType, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        super(url, tag, method, headers, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled,
                sslSocketFactory, hostnameVerifier);
        this.body = body;
        this.bodyType = bodyType;
    }
}
