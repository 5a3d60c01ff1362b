/*
 * Prepares a POST to the binding check path with a serialized BindCheck body when constructed, so
 * execute only has to enqueue it with constant 16 and a BindCheckCallback. The int argument goes
 * only to the BaseRequest constructor.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.BindCheck;

public final class BindCheckRequest extends BaseRequest {

    public BindCheckRequest(int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("BindCheckRequest");
        send("POST", "/api/login/v1/binding/isbind?", Tson.toJson(new BindCheck()), null, null, null);
    }

    public final void execute() {
        enqueue2(16, new BindCheckCallback(this));
    }
}
