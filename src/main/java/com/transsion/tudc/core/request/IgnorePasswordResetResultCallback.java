package com.transsion.tudc.core.request;

/**
 * Nothing is stored when an email code is checked.
 */
final class IgnorePasswordResetResultCallback implements BaseRequest.ResultCallback2 {

    IgnorePasswordResetResultCallback(CaptchaByEmailVerifyRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
