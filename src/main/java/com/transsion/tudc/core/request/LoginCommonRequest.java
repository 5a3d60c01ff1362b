/*
 * Builds a POST to the password login path with a LoginCommon body of type, then str, str2 and
 * str3 as cc, account and password; execute hands it to enqueue2 with a LoginCommonCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.LoginCommon;

public final class LoginCommonRequest extends BaseRequest {

    public LoginCommonRequest(int type, String str, String str2, String str3, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("LoginCommonRequest");
        send("POST", "/api/login/v1/login?", Tson.toJson(new LoginCommon(type, str, str2, str3)), null, null, null);
    }

    public final void execute() {
        enqueue2(6, new LoginCommonCallback(this));
    }
}
