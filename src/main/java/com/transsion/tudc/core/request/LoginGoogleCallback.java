/*
 * Parses the Google login response into a LoginResponse and, only when its code is 0, saves tgt as
 * TGT and uid as UID in the TUDC preferences. A nonzero code leaves earlier values in place;
 * UploadAvatarRequest reads UID back.
 */
package com.transsion.tudc.core.request;

import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.response.LoginResponse;

final class LoginGoogleCallback implements BaseRequest.ResultCallback2 {

    LoginGoogleCallback(LoginGoogleRequest request) {
    }

    @Override
    public final void onResult(String s) {
        LoginResponse response = Tson.fromJson(s, LoginResponse.class);
        if (response.getCode() == 0) {
            SharedPreferencesUtil.getInstance("TUDC").putString("TGT", response.tgt);
            SharedPreferencesUtil.getInstance("TUDC").putInt("UID", response.uid);
        }
    }
}
