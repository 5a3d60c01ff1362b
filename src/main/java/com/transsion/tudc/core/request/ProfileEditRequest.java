/*
 * Posts the caller's Profile as the edit body; its app id, channel and ticket were read when that
 * Profile was constructed, not when this request is built or sent.
 */
package com.transsion.tudc.core.request;

import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.send.Profile;

public final class ProfileEditRequest extends BaseRequest {

    public ProfileEditRequest(Profile profile, int i) {
        super(i);
        com.transsion.tudc.core.request.net.RequestLogger.logger.getBuilder().setGlobalTag("ProfileEditRequest");
        send("POST", "/api/user/v1/profile/edit?", Tson.toJson(profile), null, null, null);
    }

    public final void execute() {
        enqueue2(36, new ProfileCallback(this));
    }
}
