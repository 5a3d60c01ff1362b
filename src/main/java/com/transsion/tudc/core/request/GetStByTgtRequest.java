/*
 * Prepares a POST to the ST-by-TGT path with an otherwise empty BaseData body, built at
 * construction. The int goes to BaseRequest, and execute enqueues with constant 13 and a
 * GetStByTgtCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.BaseData;

public final class GetStByTgtRequest extends BaseRequest {

    public GetStByTgtRequest(int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("GetStByTgtRequest");
        send("POST", "/api/login/v1/get/st/bytgt?", Tson.toJson(new BaseData()), null, null, null);
    }

    public final void execute() {
        enqueue2(13, new GetStByTgtCallback(this));
    }
}
