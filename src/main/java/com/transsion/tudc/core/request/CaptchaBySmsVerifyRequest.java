/*
 * Prepares a POST to the phone captcha verify path with a CaptchaBySMSVerify body built from the
 * three strings and the first int. The trailing int goes to BaseRequest, and execute enqueues with
 * constant 31 and an IgnoreProfileEditResultCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.CaptchaBySMSVerify;

public final class CaptchaBySmsVerifyRequest extends BaseRequest {

    public CaptchaBySmsVerifyRequest(String str, String str2, String str3, int i, int i2) {
        super(i2);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("CaptchaBySMSVerifyRequest");
        send("POST", "/api/captcha/v1/verify/phone?", Tson.toJson(new CaptchaBySMSVerify(str, str2, str3, i)), null, null, null);
    }

    public final void execute() {
        enqueue2(31, new IgnoreProfileEditResultCallback(this));
    }
}
