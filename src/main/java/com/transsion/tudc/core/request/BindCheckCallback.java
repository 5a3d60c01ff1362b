package com.transsion.tudc.core.request;

/**
 * The bind info is read from the result by GetBindInfoModel; nothing is stored.
 */
final class BindCheckCallback implements BaseRequest.ResultCallback2 {

    BindCheckCallback(BindCheckRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
