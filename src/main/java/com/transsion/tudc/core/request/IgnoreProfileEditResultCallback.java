package com.transsion.tudc.core.request;

/**
 * Nothing is stored when an SMS code is checked.
 */
final class IgnoreProfileEditResultCallback implements BaseRequest.ResultCallback2 {

    IgnoreProfileEditResultCallback(CaptchaBySmsVerifyRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
