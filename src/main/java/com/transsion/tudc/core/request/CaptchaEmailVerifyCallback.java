/*
 * Result callback constructed with a PasswordResetRequest; onResult takes the response text and
 * does nothing with it.
 */
package com.transsion.tudc.core.request;

final class CaptchaEmailVerifyCallback implements BaseRequest.ResultCallback2 {

    CaptchaEmailVerifyCallback(PasswordResetRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
