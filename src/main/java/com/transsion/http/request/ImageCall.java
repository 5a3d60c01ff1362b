/*
 * Builds an image request whose Request2 carries a disk cache folder when caching is asked for;
 * the folder is only named here and is not created.
 */
package com.transsion.http.request;

import android.content.Context;

import java.io.File;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class ImageCall extends RequestBuilder {
    /** Folder of the image cache, under the app's cache dir. */
    public static final String CACHE_FOLDER = "http_image_cache";

    public ImageCall(Context context, String url, boolean cacheEnabled, Object tag, HttpMethod method,
                     Map<String, String> headers, boolean logEnabled, int connectTimeoutMs, int readTimeoutMs,
                     boolean httpCacheEnabled, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        super(url, tag, method, headers, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled,
                sslSocketFactory, hostnameVerifier);
        this.context = context;
        // Both a true flag and a context are needed; otherwise cacheConfig stays null, so caching
        // on with a null context gives no folder.
        if (cacheEnabled && context != null) {
            this.cacheConfig = new File(context.getCacheDir(), CACHE_FOLDER);
        }
    }
}
