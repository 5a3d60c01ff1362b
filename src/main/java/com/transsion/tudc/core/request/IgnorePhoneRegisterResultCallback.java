package com.transsion.tudc.core.request;

/**
 * Nothing is stored when an SMS code is sent.
 */
final class IgnorePhoneRegisterResultCallback implements BaseRequest.ResultCallback2 {

    IgnorePhoneRegisterResultCallback(CaptchaBySmsRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
