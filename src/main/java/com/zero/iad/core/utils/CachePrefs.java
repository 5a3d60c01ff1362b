package com.zero.iad.core.utils;

import com.transsion.core.utils.SharedPreferencesUtil;

/**
 * Store of cached ad answers, one raw body per encoded placement id.
 */
public class CachePrefs {

    public static final String SP_NAME = "ZERO_AD_SDK_CACHE";
    private static final CachePrefs INSTANCE = new CachePrefs();

    private CachePrefs() {
    }

    public static CachePrefs getInstance() {
        return INSTANCE;
    }

    /**
     * "" when nothing is stored.
     */
    public String getString(String key) {
        return SharedPreferencesUtil.getInstance(SP_NAME).getString(key, "");
    }

    public void putString(String key, String value) {
        SharedPreferencesUtil.getInstance(SP_NAME).putString(key, value);
    }

    public void remove(String key) {
        SharedPreferencesUtil.getInstance(SP_NAME).remove(key);
    }
}
