/*
 * Result callback constructed with a PasswordModifyRequest; onResult takes the response text and
 * does nothing with it.
 */
package com.transsion.tudc.core.request;

final class CaptchaEmailSendCallback implements BaseRequest.ResultCallback2 {

    CaptchaEmailSendCallback(PasswordModifyRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
