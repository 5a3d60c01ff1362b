/*
 * Parses the profile fetch response into a ProfileResponse and, only when its code is 0,
 * serializes the whole object again and stores that string under PROFILE in the TUDC preferences,
 * replacing any earlier profile.
 */
package com.transsion.tudc.core.request;

import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.response.ProfileResponse;

final class ProfileGetCallback implements BaseRequest.ResultCallback2 {

    ProfileGetCallback(ProfileGetRequest profileGetRequest) {
    }

    @Override
    public final void onResult(String s) {
        ProfileResponse response = Tson.fromJson(s, ProfileResponse.class);
        if (response.getCode() == 0) {
            SharedPreferencesUtil.getInstance("TUDC").putString("PROFILE", Tson.toJson(response));
        }
    }
}
