/*
 * Sends a password reset whose Password body takes type, then str as cc, str2 as account, str3 as
 * captcha and str4 as the new password, leaving old_password unset; the JSON is fixed in the
 * constructor and execute queues it.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.Password;

public final class PasswordResetRequest extends BaseRequest {

    public PasswordResetRequest(int type, String str, String str2, String str3, String str4, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("PasswordResetRequest");
        Password body = new Password();
        body.type = type;
        body.cc = str;
        body.account = str2;
        body.captcha = str3;
        body.password = str4;
        send("POST", "/api/login/v1/password/reset?", Tson.toJson(body), null, null, null);
    }

    public final void execute() {
        enqueue2(26, new CaptchaEmailVerifyCallback(this));
    }
}
