package com.zero.iad.core.http.callback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.http.request.RequestBase;

import java.net.HttpURLConnection;

/**
 * The onServer* methods are called by requests and forward to the onRequest* callbacks. They post
 * to handler, or run inline when handler is null.
 */
public abstract class ResponseBaseListener {

    /**
     * Null only when built with sync true.
     */
    Handler handler;

    private class LooperHandler extends Handler {
        LooperHandler(final Looper looper) {
            super(looper);
        }
    }


    /**
     * With sync set, callbacks run on the calling thread without a handler.
     *
     * @param looper
     * @param sync
     */
    private ResponseBaseListener(final Looper looper, boolean sync) {
        if(!sync) {
            handler = new LooperHandler(looper);
        }else {
            handler = null;
        }
    }

    /**
     * Same as passing a null looper, so callbacks go to the creating thread's looper.
     */
    ResponseBaseListener() {
        this((Looper) null);
    }

    ResponseBaseListener(boolean sync) {
        // sync false binds to the current thread's looper, and sync true skips the looper lookup
        // entirely.
        this(sync ? null : Looper.myLooper(),sync);
    }

    ResponseBaseListener(final Looper looper) {
        // A null looper falls back to the calling thread's looper.
        this(null == looper ? Looper.myLooper() : looper, false);
    }

    /**
     * Every failure shape is folded into a TAdError carrying the status code and routed through
     * the TAdError overload.
     */
    public void onServerRequestFailure(int statusCode, Bitmap bitmap,
                                       Throwable error) {
        onServerRequestFailure(new TAdError(statusCode,"error code  " + statusCode));
    }

    /**
     * The method function of request error
     * 
     *
     * @param statusCode
     * @param responseStr
     * @param error
     */
    public void onServerRequestFailure(int statusCode, String responseStr,
                                       Throwable error) {
        onServerRequestFailure(new TAdError(statusCode,"erro msg = " +responseStr));
    }

    /**
     * The method function of request error
     * 
     *
     * @param statusCode
     * @param binaryData
     * @param error 
     */
    public void onServerRequestFailure(int statusCode, byte[] binaryData,
                                       Throwable error) {
        onServerRequestFailure(new TAdError(statusCode,"erro msg = " + (binaryData == null ? null : new String(binaryData))));
    }

    /**
     * The method function of request error
     * 
     *
     * @param error 
     */
    public void onServerRequestFailure(final TAdError error) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestError(error);
                }
            });
        } else {
            onRequestError(error);
        }
    }

    /**
     * Called when a request fails.
     * 
     *
     * @param error 
     */
    protected abstract void onRequestError(TAdError error);

    /**
     * The method function of request start 
     *
     * @param tag 
     */
    public void onServerRequestStart(final String tag) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestStart(tag);
                }
            });
        } else {
            onRequestStart(tag);
        }
    }

    /**
     * * The method function of request start 
     *
     *
     * @param tag 
     */
    public void onRequestStart(String tag) {

    }

    /**
     * Delivers the raw response body of a successful request.
     * @param statusCode
     * @param binaryData
     * @param request
     */
    public abstract void onServerRequestSuccess(int statusCode,
                                                byte[] binaryData, RequestBase request);

    /**
     * of Bitmap request success 
     *
     * @param bitmap
     * @param request
     */
    public void onServerRequestSuccess(int statusCode,
                                       Bitmap bitmap, RequestBase request) {

    }

    /**
     * of Bitmap request success, with status 200
     * 
     *
     * @param bitmap
     * @param request 
     */
    public void onServerRequestSuccess(Bitmap bitmap, RequestBase request) {
        onServerRequestSuccess(HttpURLConnection.HTTP_OK, bitmap, request);
    }

    /**
     * of String request success 
     * 
     *
     * @param statusCode
     * @param responseStr
     * @param request 
     */
    public void onServerRequestSuccess(int statusCode,
                                       String responseStr, RequestBase request) {

    }

    /**
     * of String request success, with status 200
     * 
     *
     * @param responseStr
     * @param request 
     */
    public void onServerRequestSuccess(String responseStr, RequestBase request) {
        onServerRequestSuccess(HttpURLConnection.HTTP_OK, responseStr, request);
    }
}
