/*
 * Builds a POST to the captcha login path whose JSON body is a LoginCaptcha of str, str2 and str3
 * as cc, phone and captcha; execute queues it with a LoginTgtUidCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.LoginCaptcha;

public final class LoginCaptchaRequest extends BaseRequest {

    public LoginCaptchaRequest(String str, String str2, String str3, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("LoginCaptchaRequest");
        send("POST", "/api/login/v1/login/captcha?", Tson.toJson(new LoginCaptcha(str, str2, str3)), null, null, null);
    }

    public final void execute() {
        enqueue2(7, new LoginTgtUidCallback(this));
    }
}
