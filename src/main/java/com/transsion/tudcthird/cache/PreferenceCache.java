/*
 * getInstance hands out one shared object per file name. getString reads directly, while remove
 * only queues deletions on a lazily made editor until commit writes them.
 */
package com.transsion.tudcthird.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One cache per preferences file name. Removals are collected and written by commit.
 */
public final class PreferenceCache {

    private static final Map<String, PreferenceCache> caches = new HashMap<>();

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PreferenceCache(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceCache getInstance(Context context, String name) {
        PreferenceCache cache = caches.get(name);
        // The first Context given for a name opens the file; later calls with that name reuse it
        // and ignore their Context.
        if (cache == null) {
            cache = new PreferenceCache(context, name);
            caches.put(name, cache);
        }
        return cache;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void remove(String key) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.remove(key);
    }

    public void commit() {
        if (editor != null) {
            // Writes synchronously; clearing editor makes the next remove start a fresh batch, and
            // until commit getString still returns removed values.
            editor.commit();
            editor = null;
        }
    }
}
