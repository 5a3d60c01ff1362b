package com.zero.iad.core.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * User-Agent header of every ad request: the system's http agent, or one built from the build
 * properties in its format.
 */
public class UserAgentUtil {

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        return agent;
    }
}
