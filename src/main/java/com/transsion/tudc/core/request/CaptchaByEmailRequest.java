/*
 * Prepares a POST to the email captcha send path with a CaptchaByEmail body built from the first
 * int and the string. The last int goes to BaseRequest, and execute enqueues with constant 30.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.CaptchaByEmail;

public final class CaptchaByEmailRequest extends BaseRequest {

    public CaptchaByEmailRequest(int i, String str, int i2) {
        super(i2);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("CaptchaByEmailRequest");
        send("POST", "/api/captcha/v1/send/email?", Tson.toJson(new CaptchaByEmail(i, str)), null, null, null);
    }

    public final void execute() {
        enqueue2(30, new IgnorePasswordModifyResultCallback(this));
    }
}
