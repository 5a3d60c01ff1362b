/*
 * Builds GET calls for images, passing an Android Context and this class's own cache flag to
 * ImageCall along with the shared settings.
 */
package com.transsion.http.builder;

import android.content.Context;

import com.transsion.http.RequestCall;
import com.transsion.http.request.HttpMethod;
import com.transsion.http.request.ImageCall;

/**
 * 图片请求器
 * 默认不使用缓存机制
 */
public class ImageRequestBuilder extends RequestBuilder<ImageRequestBuilder> {
    private Context context;
    /**
     * This flag is separate from the inherited httpCacheEnabled; both go to ImageCall, and this
     * one stays false unless cache(true) is called.
     */
    private boolean cacheEnabled = false;

    /**
     * 构造器
     */
    public ImageRequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * 是否使用缓存机制
     */
    public ImageRequestBuilder cache(boolean enabled) {
        this.cacheEnabled = enabled;
        return this;
    }

    @Override
    public RequestCall build() {
        return new ImageCall(context, url, cacheEnabled, tag, HttpMethod.GET, headers, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled, sslSocketFactory, hostNameVerifier).toRequestCall();
    }
}
