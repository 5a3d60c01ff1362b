package com.telnovel.tudcsdk.midcore.listener;

/**
 * Receives the progress of an upload.
 */
public interface TUDCHttpProgressListener {
    void TUDCOnProgress(int httpHandle, int flag, int progress, Object userData);
}
