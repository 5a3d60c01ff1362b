/*
 * Prepares a POST to the Facebook binding path whose body is the two strings, in order, wrapped in
 * BindFacebook. Execute enqueues it with constant 20 and a LoginResultCallback; the int goes to
 * BaseRequest.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.BindFacebook;

public final class BindFacebookRequest extends BaseRequest {

    public BindFacebookRequest(String str, String str2, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("BindFacebookRequest");
        send("POST", "/api/login/v1/binding/facebook?", Tson.toJson(new BindFacebook(str, str2)), null, null, null);
    }

    public final void execute() {
        enqueue2(20, new LoginResultCallback(this));
    }
}
