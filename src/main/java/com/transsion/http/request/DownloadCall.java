/*
 * Builds a download request: besides the shared settings it records the context, the file path to
 * write and whether to resume, which Request2 copies and UriRequest reads.
 */
package com.transsion.http.request;

import android.content.Context;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class DownloadCall extends RequestBuilder {

    public DownloadCall(Context context, String savePath, boolean resume, String url, Object tag,
                        HttpMethod method, Map<String, String> headers, boolean logEnabled,
                        int connectTimeoutMs, int readTimeoutMs, boolean httpCacheEnabled,
                        SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        super(url, tag, method, headers, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled,
                sslSocketFactory, hostnameVerifier);
        this.context = context;
        this.savePath = savePath;
        // Resume acts only together with a save path; for example, a 1500-byte file already there
        // makes UriRequest ask for "bytes=1500-".
        this.resume = resume;
    }
}
