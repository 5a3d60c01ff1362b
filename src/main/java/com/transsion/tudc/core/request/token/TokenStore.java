package com.transsion.tudc.core.request.token;

import android.text.TextUtils;

import com.transsion.core.utils.SharedPreferencesUtil;

/**
 * The login ticket (TGT) kept in the "TUDC" preferences.
 */
public class TokenStore {

    public boolean hasToken() {
        return !TextUtils.isEmpty(SharedPreferencesUtil.getInstance("TUDC").getString("TGT"));
    }
}
