/*
 * Prepares a POST to the existence-check path with a LoginCommon body built from the first int and
 * the three strings. The last int goes to BaseRequest, and execute enqueues with
 * CheckExistCallback, which saves the returned client key.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.LoginCommon;

public final class CheckExistRequest extends BaseRequest {

    public CheckExistRequest(int i, String str, String str2, String str3, int i2) {
        super(i2);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("CheckExistRequest");
        send("POST", "/api/login/v1/isexist?", Tson.toJson(new LoginCommon(i, str, str2, str3)), null, null, null);
    }

    public final void execute() {
        enqueue2(11, new CheckExistCallback(this));
    }
}
