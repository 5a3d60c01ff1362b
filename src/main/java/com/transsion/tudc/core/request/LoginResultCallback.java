package com.transsion.tudc.core.request;

import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.response.LoginResponse;

final class LoginResultCallback implements BaseRequest.ResultCallback2 {

    LoginResultCallback(BindFacebookRequest request) {
    }

    @Override
    public final void onResult(String s) {
        LoginResponse response = Tson.fromJson(s, LoginResponse.class);
        // A bind answers with the account's ticket and user id, stored like a login's.
        if (response.getCode() == 0) {
            SharedPreferencesUtil.getInstance("TUDC").putString("TGT", response.tgt);
            SharedPreferencesUtil.getInstance("TUDC").putInt("UID", response.uid);
        }
    }
}
