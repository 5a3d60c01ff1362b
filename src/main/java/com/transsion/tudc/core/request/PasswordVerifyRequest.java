/*
 * Sends a check of the current password: the Password body sets only password from str, the other
 * Password fields keep their defaults, and execute queues the request through enqueue2.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.Password;

public final class PasswordVerifyRequest extends BaseRequest {

    public PasswordVerifyRequest(String str, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("PasswordVerifyRequest");
        Password body = new Password();
        body.password = str;
        send("POST", "/api/login/v1/password/verify?", Tson.toJson(body), null, null, null);
    }

    public final void execute() {
        enqueue2(24, new CaptchaSmsSendCallback(this));
    }
}
