package com.transsion.tudc.core.request;

/**
 * Nothing is stored for a Google bind.
 */
final class IgnoreGoogleResultCallback implements BaseRequest.ResultCallback2 {

    IgnoreGoogleResultCallback(BindGoogleRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
