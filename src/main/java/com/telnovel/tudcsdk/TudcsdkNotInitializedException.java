package com.telnovel.tudcsdk;

/**
 * Thrown by the entry points when Tudcsdk.sdkInitialize has not run yet.
 */
public class TudcsdkNotInitializedException extends TudcsdkException {

    public TudcsdkNotInitializedException(String message) {
        super(message);
    }
}
