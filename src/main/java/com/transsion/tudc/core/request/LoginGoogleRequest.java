/*
 * Sends a Google sign-in as a LoginThird of type 6 with str as openid, str2 as email and str3 as
 * token, and no secret; execute queues it with a LoginGoogleCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.LoginThird;

public final class LoginGoogleRequest extends BaseRequest {

    public LoginGoogleRequest(String str, String str2, String str3, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("LoginGoogleRequest");
        send("POST", "/api/login/v1/login/google?", Tson.toJson(new LoginThird(6, str, str2, str3, null)), null, null, null);
    }

    public final void execute() {
        enqueue2(8, new LoginGoogleCallback(this));
    }
}
