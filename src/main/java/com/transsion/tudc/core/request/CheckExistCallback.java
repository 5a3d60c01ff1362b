/*
 * Parses the existence-check response into a CheckExistResponse and, only when its code is 0,
 * stores clientKey under SALT in the TUDC preferences. Any nonzero code leaves a previously stored
 * SALT untouched.
 */
package com.transsion.tudc.core.request;

import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.json.Tson;
import com.transsion.tudc.core.request.data.response.CheckExistResponse;

final class CheckExistCallback implements BaseRequest.ResultCallback2 {

    CheckExistCallback(CheckExistRequest request) {
    }

    @Override
    public final void onResult(String s) {
        CheckExistResponse response = Tson.fromJson(s, CheckExistResponse.class);
        if (response.getCode() == 0)
            SharedPreferencesUtil.getInstance("TUDC").putString("SALT", response.clientKey);
    }
}
