package com.transsion.http.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers a result on a Looper, or inline on the worker thread: (true) runs inline, (Looper)
 * posts to that Looper, () posts to the creating thread's Looper (inline when it has none).
 */
public abstract class HttpCallbackImpl implements IHttpCallback {
    private final Handler handler;

    public HttpCallbackImpl() {
        this(false);
    }

    public HttpCallbackImpl(boolean sync) {
        this(sync ? null : Looper.myLooper());
    }

    public HttpCallbackImpl(Looper looper) {
        handler = looper == null ? null : new Handler(looper);
    }

    public abstract void onSuccess(int statusCode, byte[] body);

    public abstract void onFailure(int statusCode, byte[] body, Throwable error);

    @Override
    public void sendSuccessMessage(final int statusCode, final byte[] body) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, body);
            }
        });
    }

    @Override
    public void sendFailureMessage(final int statusCode, final byte[] body, final Throwable error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, body, error);
            }
        });
    }

    private void deliver(Runnable r) {
        if (handler == null) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
