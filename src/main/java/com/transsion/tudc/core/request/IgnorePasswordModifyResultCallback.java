package com.transsion.tudc.core.request;

/**
 * Nothing is stored when an email code is sent.
 */
final class IgnorePasswordModifyResultCallback implements BaseRequest.ResultCallback2 {

    IgnorePasswordModifyResultCallback(CaptchaByEmailRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
