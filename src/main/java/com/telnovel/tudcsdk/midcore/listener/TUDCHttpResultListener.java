package com.telnovel.tudcsdk.midcore.listener;

/**
 * Receives the result of one request, on the thread that created TUDCCenter.
 */
public interface TUDCHttpResultListener {
    void TUDCOnResult(int httpHandle, int flag, int code, String msg, int httpCode, Object result, Object userData);
}
