/*
 * Prepares a POST to the phone binding path whose body is the three strings, in order, wrapped in
 * BindPhone. Execute enqueues it with constant 17 and an IgnoreTwitterResultCallback; the int goes
 * to BaseRequest.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.BindPhone;

public final class BindPhoneRequest extends BaseRequest {

    public BindPhoneRequest(String str, String str2, String str3, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("BindPhoneRequest");
        send("POST", "/api/login/v1/binding/phone?", Tson.toJson(new BindPhone(str, str2, str3)), null, null, null);
    }

    public final void execute() {
        enqueue2(17, new IgnoreTwitterResultCallback(this));
    }
}
