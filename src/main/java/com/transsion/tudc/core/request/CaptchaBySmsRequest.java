/*
 * Prepares a POST to the phone captcha send path with a CaptchaBySMS body built from the first int
 * and both strings. The trailing int goes to BaseRequest, and execute enqueues with constant 29.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.CaptchaBySMS;

public final class CaptchaBySmsRequest extends BaseRequest {

    public CaptchaBySmsRequest(int i, String str, String str2, int i2) {
        super(i2);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("CaptchaBySMSRequest");
        send("POST", "/api/captcha/v1/send/phone?", Tson.toJson(new CaptchaBySMS(i, str, str2)), null, null, null);
    }

    public final void execute() {
        enqueue2(29, new IgnorePhoneRegisterResultCallback(this));
    }
}
