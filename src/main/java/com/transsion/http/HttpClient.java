/*
 * Static factory with one method per kind of request, each returning a fresh builder. The image
 * and download builders take a Context; the others need none. Builders share nothing, so each call
 * starts an independent request description.
 */
package com.transsion.http;

import android.content.Context;

import com.transsion.http.builder.DownloadRequestBuilder;
import com.transsion.http.builder.GetRequestBuilder;
import com.transsion.http.builder.ImageRequestBuilder;
import com.transsion.http.builder.PostFileBuilder;
import com.transsion.http.builder.PostJsonBuilder;
import com.transsion.http.builder.PostRequestBuilder;

/**
 * Entry of the HTTP library: one builder per kind of request.
 */
public class HttpClient {

    public static GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    public static PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    public static PostJsonBuilder postJson() {
        return new PostJsonBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    /**
     * The Context is only passed through to the builder.
     */
    public static ImageRequestBuilder image(Context context) {
        return new ImageRequestBuilder(context);
    }

    public static DownloadRequestBuilder download(Context context) {
        return new DownloadRequestBuilder(context);
    }
}
