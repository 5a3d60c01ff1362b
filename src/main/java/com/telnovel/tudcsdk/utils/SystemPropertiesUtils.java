package com.telnovel.tudcsdk.utils;

import java.lang.reflect.Method;

/**
 * android.os.SystemProperties is not in the public SDK, so it is reached through reflection.
 */
public class SystemPropertiesUtils {
    public static String getProperty(String key, String def) {
        String value=def;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class,String.class);
            // The method is static, so the target passed to invoke is ignored.
            value = (String) (get.invoke(c, key, def ));
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable throwable) {
        }
        // def is returned when the key is not set or the reflective lookup throws.
        return value;
    }
}
