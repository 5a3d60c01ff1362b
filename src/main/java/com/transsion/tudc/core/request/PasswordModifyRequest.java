/*
 * Sends a password change whose Password body sets only old_password from str and password from
 * str2, while the other Password fields keep their defaults; execute passes it to enqueue2 with
 * its callback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.Password;

public final class PasswordModifyRequest extends BaseRequest {

    public PasswordModifyRequest(String str, String str2, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("PasswordModifyRequest");
        Password body = new Password();
        body.old_password = str;
        body.password = str2;
        send("POST", "/api/login/v1/password/modify?", Tson.toJson(body), null, null, null);
    }

    public final void execute() {
        enqueue2(25, new CaptchaEmailSendCallback(this));
    }
}
