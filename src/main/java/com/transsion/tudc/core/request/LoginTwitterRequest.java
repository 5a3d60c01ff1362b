/*
 * Sends a Twitter sign-in as a LoginThird of type 8 with str as openid, str2 as token and str3 as
 * secret, and no email; execute queues it with a LoginTwitterCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.LoginThird;

public final class LoginTwitterRequest extends BaseRequest {

    public LoginTwitterRequest(String str, String str2, String str3, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("LoginTwitterRequest");
        send("POST", "/api/login/v1/login/twitter?", Tson.toJson(new LoginThird(8, str, null, str2, str3)), null, null, null);
    }

    public final void execute() {
        enqueue2(10, new LoginTwitterCallback(this));
    }
}
