/*
 * Hands out one shared-preferences wrapper for the fixed store name SP_NAME; the three static
 * accessors all return getPrefs(), so callers share one store.
 */
package com.zero.iad.core.utils;

import com.transsion.core.utils.SharedPreferencesUtil;

public class AdSpUtil {

    public static final String SP_NAME = "ZERO_AD_SDK_SP_NAME";
    public static SharedPreferencesUtil getPrefs() {
        return SharedPreferencesUtil.getInstance(SP_NAME);
    }

    public static SharedPreferencesUtil getInstance() {
        return getPrefs();
    }

    public static SharedPreferencesUtil R() {
        return getPrefs();
    }

}
