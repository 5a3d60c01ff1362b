/*
 * Wraps a shared-preferences helper opened under the name storm_ui_pref, created on the first
 * getInstance call. Each getter falls back to the given default, and each setter does nothing when
 * the helper is null, so a missing helper shows up only as default values.
 */
package com.android.core.stormui.utils;

import com.transsion.core.utils.SharedPreferencesUtil;

public class PrefsUtil {

    private SharedPreferencesUtil prefs;

    private static PrefsUtil instance;

    private PrefsUtil() {
        // Every key used through this class goes into this one store.
        prefs = SharedPreferencesUtil.getInstance("storm_ui_pref");
    }

    public static PrefsUtil getInstance() {
        if (instance == null) {
            synchronized (PrefsUtil.class) {
                instance = new PrefsUtil();
            }
        }
        return instance;
    }

    public String getString(String key, String def) {
        if (prefs != null) {
            return prefs.getString(key, def);
        }
        return def;
    }

    public void putString(String key, String value) {
        if (prefs != null) {
            prefs.putString(key, value);
        }
    }


    public int getInt(String key, int def) {
        if (prefs != null) {
            return prefs.getInt(key, def);
        }
        return def;
    }

    public void putInt(String key, int value) {
        if (prefs != null) {
            prefs.putInt(key, value);
        }
    }

    public void putLong(String key, long value) {
        if (prefs != null) {
            prefs.putLong(key, value);
        }
    }

    public long getLong(String key, long def) {
        if (prefs != null) {
            return prefs.getLong(key, def);
        }
        return def;
    }
}
