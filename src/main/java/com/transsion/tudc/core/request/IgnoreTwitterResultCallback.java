package com.transsion.tudc.core.request;

/**
 * Nothing is stored for a phone bind.
 */
final class IgnoreTwitterResultCallback implements BaseRequest.ResultCallback2 {

    IgnoreTwitterResultCallback(BindPhoneRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
