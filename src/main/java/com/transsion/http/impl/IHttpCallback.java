package com.transsion.http.impl;

/**
 * What the dispatcher reports a request's outcome to; the implementation picks the thread.
 */
public interface IHttpCallback {

    /**
     * A 2xx response with its body.
     */
    void sendSuccessMessage(int statusCode, byte[] body);

    /**
     * Any other response (its error body), or an I/O error or timeout (status 0); error is never
     * null.
     */
    void sendFailureMessage(int statusCode, byte[] body, Throwable error);
}
