/*
 * Queues a POST of the two strings as JSON, answered through Tgt2StCallback under flag 14.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.StByToken;

public final class GetStByTokenRequest extends BaseRequest {

    public GetStByTokenRequest(String str, String str2, int i) {
        super(i);
        // The tag must be set before send(), which stores the logger's global tag for this
        // request's log lines.
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("GetStByTokenRequest");
        send("POST", "/api/login/v1/get/st/bytoken?", Tson.toJson(new StByToken(str, str2)), null, null, null);
    }

    public final void execute() {
        enqueue2(14, new Tgt2StCallback(this));
    }
}
