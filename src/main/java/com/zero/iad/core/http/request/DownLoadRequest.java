/*
 * Downloads a resource from a URL set by the caller on a pooled worker thread, and passes the raw
 * bytes, or the failure, to the request's listener. Decoding is left to the listener, for example
 * a Bitmap or Drawable response listener. The listener field is read only when the HTTP callback
 * fires, so calling cancelRequest before then stops delivery.
 */
package com.zero.iad.core.http.request;

import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.builder.ImageRequestBuilder;
import com.transsion.http.impl.HttpCallbackImpl;
import com.zero.iad.core.config.TAdManager;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.UserAgentUtil;

public class DownLoadRequest extends RequestBase<DownLoadRequest> {

    private String url = "";

    public DownLoadRequest() {
        super();
    }

    public DownLoadRequest setUrl(String url) {
        this.url = url;
        return this;
    }


    @Override
    protected String getRequestUrl() {
        // A null URL and an empty URL both come back as an empty string.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "";
    }

    @Override
    protected void executeRequest() {
        TranssionPoolManager
                .getInstance()
                .addTask(
                        new Runnable() {
                            @Override
                            public void run() {
                                AdLogger.L().d("DownLoadRequest", "downloadBitmap url = " + getRequestUrl());


                                // Both timeouts are 1000*15 = 15000 ms. Caching is on, logging
                                // follows the debug flag, and every download sends the same
                                // User-Agent header.
                                ImageRequestBuilder request = (ImageRequestBuilder)HttpClient.image(CoreUtil.getContext()).log(TAdManager.isDebug()).cache(true).connectTimeout(1000*15)
                                        .readTimeout(1000*15).url(getRequestUrl()).addHeader("User-Agent", UserAgentUtil.getUserAgent());

                                request.build().execute(new HttpCallbackImpl(true) {
                                    @Override
                                    public void onSuccess(int statusCode, byte[] binaryData) {
                                        if (null != listener) {
                                            AdLogger.L().d("DownLoadRequest", "statusCode = " + statusCode);
                                            // The status code and bytes are passed on unchanged;
                                            // the listener subclass that receives them decides how
                                            // they are decoded.
                                            listener.onServerRequestSuccess(statusCode,
                                                    binaryData, DownLoadRequest.this);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          byte[] binaryData, Throwable error) {
                                        // The byte[] failure overload turns the body into a
                                        // TAdError message, so the listener ends in
                                        // onRequestError.
                                        if (null != listener) {
                                            listener.onServerRequestFailure(statusCode,
                                                    binaryData, error);
                                        }
                                        AdLogger.L().e("DownLoadRequest", "error statusCode = " + statusCode);
                                    }
                                });
                            }
                        });
    }

}
