/*
 * Sends a Facebook sign-in as a LoginThird of type 7 carrying str as openid and str2 as token,
 * with no email or secret; execute queues it with a LoginFacebookCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.LoginThird;

public final class LoginFacebookRequest extends BaseRequest {

    public LoginFacebookRequest(String str, String str2, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("LoginFacebookRequest");
        send("POST", "/api/login/v1/login/facebook?", Tson.toJson(new LoginThird(7, str, null, str2, null)), null, null, null);
    }

    public final void execute() {
        enqueue2(9, new LoginFacebookCallback(this));
    }
}
