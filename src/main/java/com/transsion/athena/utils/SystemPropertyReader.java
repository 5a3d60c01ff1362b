/*
 * Reads a long system property by reflecting on the hidden android.os.SystemProperties class,
 * returning def when the class or method can't be reached.
 */
package com.transsion.athena.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    public static Long getSystemPropertyLong(Context context, String key, long def) {
        Long ret = def;
        ClassLoader cl = context.getClassLoader();
        try {
            Class clazz = cl.loadClass("android.os.SystemProperties");
            Method get = clazz.getMethod("getLong", String.class, long.class);
            ret = (Long) get.invoke(clazz, new String(key), new Long(def));
        } catch (IllegalArgumentException iex) {
            throw iex;
        } catch (Exception ex) {
            ret = def;
        }
        return ret;
    }
}
