package com.transsion.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.transsion.core.CoreUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One SharedPreferences file per name, through the CoreUtil Context. Missing strings read as "",
 * missing numbers as 0.
 */
public class SharedPreferencesUtil {
    private static final Map<String, SharedPreferencesUtil> INSTANCES = new HashMap<>();
    /** Suffix of the key that keeps the class of an object stored with putObject. */
    private static final String CLASS_SUFFIX = "#class";
    private final String name;

    private SharedPreferencesUtil(String name) {
        this.name = name;
    }

    public static SharedPreferencesUtil getInstance(String name) {
        synchronized (INSTANCES) {
            SharedPreferencesUtil util = INSTANCES.get(name);
            if (util == null) {
                util = new SharedPreferencesUtil(name);
                INSTANCES.put(name, util);
            }
            return util;
        }
    }

    private SharedPreferences prefs() {
        return CoreUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).remove(key + CLASS_SUFFIX).apply();
    }

    /**
     * Stores the object as JSON under key, and its class beside it.
     */
    public void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        prefs().edit()
                .putString(key, new Gson().toJson(value))
                .putString(key + CLASS_SUFFIX, value.getClass().getName())
                .apply();
    }

    /**
     * Returns the object stored with putObject, or null when there is none or it can't be read.
     */
    public Object getObject(String key) {
        String json = prefs().getString(key, null);
        String cls = prefs().getString(key + CLASS_SUFFIX, null);
        if (json == null || cls == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Class.forName(cls));
        } catch (Exception e) {
            return null;
        }
    }
}
