package com.telnovel.tudcsdk;

/**
 * Thrown when the SDK is misused or misconfigured, e.g. an app id placed in the manifest as a
 * number.
 */
public class TudcsdkException extends RuntimeException {

    public TudcsdkException(String message) {
        super(message);
    }
}
