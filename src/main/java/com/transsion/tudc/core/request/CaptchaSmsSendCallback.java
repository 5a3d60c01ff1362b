/*
 * Result callback constructed with a PasswordVerifyRequest; onResult takes the response text and
 * does nothing with it.
 */
package com.transsion.tudc.core.request;

final class CaptchaSmsSendCallback implements BaseRequest.ResultCallback2 {

    CaptchaSmsSendCallback(PasswordVerifyRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
