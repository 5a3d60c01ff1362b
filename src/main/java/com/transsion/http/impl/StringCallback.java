/*
 * Turns each delivered body into UTF-8 text and forwards it to the String overloads, so a subclass
 * implements only those; the thread on which they run is chosen by HttpCallbackImpl's three
 * constructors.
 */
package com.transsion.http.impl;

import android.os.Looper;

import java.nio.charset.StandardCharsets;

/**
 * An HttpCallbackImpl that hands the body on as UTF-8 text.
 */
public abstract class StringCallback extends HttpCallbackImpl {

    public StringCallback() {
        super();
    }

    public StringCallback(boolean sync) {
        super(sync);
    }

    public StringCallback(Looper looper) {
        super(looper);
    }

    public abstract void onSuccess(int statusCode, String body);

    public abstract void onFailure(int statusCode, String body, Throwable error);

    @Override
    public void onSuccess(int statusCode, byte[] body) {
        onSuccess(statusCode, text(body));
    }

    @Override
    public void onFailure(int statusCode, byte[] body, Throwable error) {
        onFailure(statusCode, text(body), error);
    }

    /**
     * A null body stays null instead of throwing, so a failure without a body still reaches
     * onFailure.
     */
    private static String text(byte[] body) {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
