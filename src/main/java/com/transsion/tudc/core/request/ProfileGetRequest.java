/*
 * Requests a profile with a ProfileGet body holding str as openid and str2 as st, plus the app id,
 * channel and stored ticket; execute queues it with a ProfileGetCallback.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.ProfileGet;

public final class ProfileGetRequest extends BaseRequest {

    public ProfileGetRequest(String str, String str2, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("ProfileGetRequest");
        send("POST", "/api/user/v1/profile/get?", Tson.toJson(new ProfileGet(str, str2)), null, null, null);
    }

    public final void execute() {
        enqueue2(35, new ProfileGetCallback(this));
    }
}
