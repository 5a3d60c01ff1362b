/*
 * Sends a phone registration whose PhoneRegister body takes str as phone, str2 as password and
 * str3 as captcha; that body has no cc field, and execute queues it with a PhoneRegisterCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.PhoneRegister;

public final class PhoneRegisterRequest extends BaseRequest {

    public PhoneRegisterRequest(String str, String str2, String str3, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("PhoneRegisterRequest");
        send("POST", "/api/login/v1/register/phone?", Tson.toJson(new PhoneRegister(str, str2, str3)), null, null, null);
    }

    public final void execute() {
        enqueue2(12, new PhoneRegisterCallback(this));
    }
}
