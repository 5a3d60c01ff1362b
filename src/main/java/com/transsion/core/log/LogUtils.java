/*
 * Writes log lines to android.util.Log under process-wide switches held in volatile static fields.
 * Each public d/i/w/e call goes through log, which drops the message unless debug or forceOpen is
 * on. It then goes through format, which adds the caller line and border and which ObjectLogUtils
 * reuses. Builder writes these same static fields, so its settings affect every later call from
 * any thread.
 */
package com.transsion.core.log;

import android.util.Log;

/**
 * Static logger over android.util.Log. It needs no Context; the switches are global.
 */
public class LogUtils {
    /**
     * Logging starts switched on. CoreUtil.setDebug(false) silences it unless forceOpen is set.
     */
    private static volatile boolean debug = true;
    private static volatile boolean forceOpen = false;
    private static volatile boolean borderSwitch = true;
    private static volatile boolean logHeadSwitch = true;
    private static volatile String globalTag = "LogUtils";

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setForceOpen(boolean on) {
        forceOpen = on;
    }

    private static boolean enabled() {
        return debug || forceOpen;
    }

    public static void d(String msg) {
        log(Log.DEBUG, globalTag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, globalTag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, globalTag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, globalTag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        if (!enabled()) {
            return;
        }
        Log.println(priority, tag, format(msg, logHeadSwitch, borderSwitch));
    }

    /**
     * Adds the caller (class.method:line) as a head line and a border, as switched on.
     */
    static String format(String msg, boolean head, boolean border) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        String text = String.valueOf(msg);
        if (head) {
            text = caller() + "\n" + text;
        }
        if (border) {
            String line = "────────────────────────────────";
            text = line + "\n" + text + "\n" + line;
        }
        return text;
    }

    private static String caller() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String c = e.getClassName();
            if (!c.startsWith(LogUtils.class.getPackage().getName())) {
                return c.substring(c.lastIndexOf('.') + 1) + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
            }
        }
        // Reached only when every frame is in this package; the head line is then empty.
        return "";
    }

    /**
     * Sets the global switches; each setter applies at once.
     */
    public static class Builder {
        public Builder setBorderSwitch(boolean on) {
            borderSwitch = on;
            return this;
        }

        public Builder setLogHeadSwitch(boolean on) {
            logHeadSwitch = on;
            return this;
        }

        public Builder setGlobalTag(String tag) {
            globalTag = tag;
            return this;
        }
    }
}
