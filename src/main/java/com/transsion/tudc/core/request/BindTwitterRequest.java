/*
 * Prepares a POST to the Twitter binding path whose body is the three strings, in order, wrapped
 * in BindTwitter. Execute enqueues it with constant 21 and a LoginResultCallback2; the int goes to
 * BaseRequest.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.BindTwitter;

public final class BindTwitterRequest extends BaseRequest {

    public BindTwitterRequest(String str, String str2, String str3, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("BindTwitterRequest");
        send("POST", "/api/login/v1/binding/twitter?", Tson.toJson(new BindTwitter(str, str2, str3)), null, null, null);
    }

    public final void execute() {
        enqueue2(21, new LoginResultCallback2(this));
    }
}
