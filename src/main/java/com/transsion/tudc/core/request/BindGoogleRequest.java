/*
 * Prepares a POST to the Google binding path whose body is the three strings, in order, wrapped in
 * BindGoogle. Execute enqueues it with constant 19 and an IgnoreGoogleResultCallback; the int goes
 * to BaseRequest.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.BindGoogle;

public final class BindGoogleRequest extends BaseRequest {

    public BindGoogleRequest(String str, String str2, String str3, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("BindGoogleRequest");
        send("POST", "/api/login/v1/binding/google?", Tson.toJson(new BindGoogle(str, str2, str3)), null, null, null);
    }

    public final void execute() {
        enqueue2(19, new IgnoreGoogleResultCallback(this));
    }
}
