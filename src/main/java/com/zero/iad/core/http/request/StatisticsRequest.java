/*
 * Sends a statistics GET request whose url is the base url, optionally extended with a cache count
 * and a click position. The response is reported to the inherited listener. setCacheNum has to be
 * called before setBaseUrl, because the cache count is folded into the url at the moment the base
 * url is set.
 */
package com.zero.iad.core.http.request;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.iad.core.config.TAdManager;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.UserAgentUtil;

/**
 * Requests a statistics url, optionally carrying the cache number and the click position.
 */
public class StatisticsRequest extends RequestBase<StatisticsRequest> {
    private String TAG = StatisticsRequest.class.getSimpleName();
    private String url = "";
    /**
     * Read only by setBaseUrl, so setting it afterwards leaves the url unchanged.
     */
    private String cacheNum ;
    private Position position = null;

    public StatisticsRequest setBaseUrl(String url) {
        // cache_num is joined with &, so the base url is expected to carry a query already. For
        // example, base u?id=7 with cache number 3 becomes u?id=7&cache_num=3.
        if (TextUtils.isEmpty(cacheNum)) this.url = url;
        else this.url = url +"&"+"cache_num="+cacheNum ;
        return this;
    }

    /**
     * The position is appended on each call rather than stored, so the stored url never holds x
     * and y. Offsets 10.5 and 20 give the suffix &x=10.5&y=20.0, because floats print with a
     * decimal point. A null url yields an empty string.
     */
    @Override
    protected String getRequestUrl() {
        String result = "";
        if (url != null) {
            result = url;
            if (position != null) {
                result += ("&x=" + position.offsetX + "&y=" + position.offsetY);
            }
        }
        return result;
    }

    public StatisticsRequest setPosition(Position position) {
        this.position = position;
        return this;
    }
    public StatisticsRequest setCacheNum(String cacheNum) {
        this.cacheNum = cacheNum;
        return this;
    }
    @Override
    protected void executeRequest() {
        AdLogger.getInstance().d(TAG, "log to net url:= " + getRequestUrl());
        HttpClient.get()
                .log(TAdManager.isDebug())
                .url(getRequestUrl())
                .sslSocketFactory(getSslSocketFactory())
                .connectTimeout(15000)
                .readTimeout(15000)
                .addHeader("User-Agent",UserAgentUtil.getUserAgent())
                .build()
                .execute(new StringCallback(Looper.getMainLooper()){
                    @Override
                    public void onSuccess(int i, String result) {
                        // An empty response is dropped and the listener hears nothing.
                        if (!TextUtils.isEmpty(result)) {
                            AdLogger.getInstance().d(TAG, "response="+result+"statusCode="+i);
                            if (listener!= null)
                            {
                                listener.onServerRequestSuccess(i,result,StatisticsRequest.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, String error, Throwable tr) {
                        AdLogger.getInstance().e(TAG, "error response = " +error);
                        if (listener!= null)
                        {
                            listener.onServerRequestFailure(i,error,tr);
                        }
                    }
                } );

    }
    /**
     * Click offsets that getRequestUrl writes into the url as the x and y query values.
     */
    static class Position {
        Position(float x, float y) {
            offsetX = x;
            offsetY = y;
        }

        public float offsetX;
        public float offsetY;
    }
}
