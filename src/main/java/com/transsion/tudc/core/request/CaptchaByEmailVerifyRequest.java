/*
 * Prepares a POST to the email captcha verify path with a CaptchaByEmailVerify body built from
 * both strings and the first int. The trailing int goes to BaseRequest, and execute enqueues with
 * constant 32 and an IgnorePasswordResetResultCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.CaptchaByEmailVerify;

public final class CaptchaByEmailVerifyRequest extends BaseRequest {

    public CaptchaByEmailVerifyRequest(String str, String str2, int i, int i2) {
        super(i2);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("CaptchaByEmailVerifyRequest");
        send("POST", "/api/captcha/v1/verify/email?", Tson.toJson(new CaptchaByEmailVerify(str, str2, i)), null, null, null);
    }

    public final void execute() {
        enqueue2(32, new IgnorePasswordResetResultCallback(this));
    }
}
