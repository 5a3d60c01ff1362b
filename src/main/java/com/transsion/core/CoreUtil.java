package com.transsion.core;

import android.content.Context;

import com.transsion.core.log.LogUtils;

/**
 * Holds the application Context for the transsion libraries, and the global log switches.
 */
public class CoreUtil {
    private static Context context;

    /**
     * Keeps the application Context of the given one; calls from any Activity keep the same one.
     */
    public static synchronized void init(Context ctx) {
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    /**
     * Returns the application Context, or null before init.
     */
    public static Context getContext() {
        return context;
    }

    public static void setDebug(boolean debug) {
        LogUtils.setDebug(debug);
    }

    /**
     * Keeps the logs on even when debug is off.
     */
    public static void setLogForceOpen(boolean forceOpen) {
        LogUtils.setForceOpen(forceOpen);
    }
}
