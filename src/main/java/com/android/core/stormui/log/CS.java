/*
 * Routes tagged log messages through one lazily created ObjectLogUtils, built with console output
 * on and border and head output off. A message must pass two gates before anything prints: the
 * static debug flag, which is off until setDebug(true), and the instance's level threshold, which
 * starts at VERBOSE. The level-named wrappers check the debug flag and then funnel into
 * logWithThrowable, which picks the output method by level.
 */
package com.android.core.stormui.log;

import com.transsion.core.log.ObjectLogUtils;

public class CS {
    public static final String UI_TAG = "UI_TAG";
    private static CS instance = null;
    public static boolean TEST_MODE = false;
    /**
     * Static and shared by every caller. While it is false, nothing in this class prints, whatever
     * the threshold is.
     */
    private static boolean debugMode = false;
    /**
     * Values 2 to 6 match those of android.util.Log. WTF is 8, above ERROR, so WTF passes any
     * threshold that ERROR passes.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int WTF = 8;
    private final ObjectLogUtils logUtils;
    /**
     * This is the lowest defined level, so by default every defined level passes isLoggable.
     */
    private int loggingLevel = VERBOSE;

    private CS() {
        this.logUtils = new ObjectLogUtils.Builder().setLogSwitch(true).setConsoleSwitch(true).setBorderSwitch(false).setLogHeadSwitch(false).create();
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static void setDebug(boolean debug) {
        debugMode = debug;
    }

    /**
     * Creates the single instance on the first call. The method is static synchronized, so
     * concurrent first calls cannot build two instances.
     */
    public static synchronized CS Log() {
        if (instance == null) {
            synchronized (CS.class) {
                if (instance == null) {
                    instance = new CS();
                }
            }
        }

        return instance;
    }

    public int getLoggingLevel() {
        return this.loggingLevel;
    }

    /**
     * Accepts any int without a range check. For example, WARN (5) silences VERBOSE and DEBUG, and
     * any value above 8 silences every level.
     */
    public void setLoggingLevel(int loggingLevel) {
        this.loggingLevel = loggingLevel;
    }

    /**
     * With the threshold at WARN (5), DEBUG gives 3 >= 5, which is false, so it is dropped; ERROR
     * gives 6 >= 5 and passes.
     */
    private boolean isLoggable(int level) {
        return level >= this.loggingLevel;
    }

    /**
     * Same as logWithThrowable with a null throwable.
     */
    public void log(int level, String tag, String message) {
        this.logWithThrowable(level, tag, message, null);
    }

    /**
     * A level that passes both gates but matches no case, such as 7, prints nothing.
     */
    public void logWithThrowable(int level, String tag, String message, Throwable t) {
        if (isLoggable(level) && isDebug()) {
            // WTF has no output of its own and is written at error level
            switch (level) {
                case VERBOSE:
                    this.logUtils.v(tag, message, t);
                    break;
                case DEBUG:
                    this.logUtils.d(tag, message, t);
                    break;
                case INFO:
                    this.logUtils.i(tag, message, t);
                    break;
                case WARN:
                    this.logUtils.w(tag, message, t);
                    break;
                case ERROR:
                case WTF:
                    this.logUtils.e(tag, message, t);
                    break;
            }
        }

    }

    /**
     * Each wrapper below passes its fixed level constant. The threshold is still applied inside
     * logWithThrowable.
     */
    public void v(String tag, String message) {
        if (isDebug()) {
            this.log(CS.VERBOSE, tag, message);
        }
    }

    public void v(String tag, String message, Throwable t) {
        if (isDebug()) {
            this.logWithThrowable(CS.VERBOSE, tag, message, t);
        }
    }

    public void d(String tag, String message) {
        if (isDebug()) {
            this.log(CS.DEBUG, tag, message);
        }
    }

    public void d(String tag, String message, Throwable t) {
        if (isDebug()) {
            this.logWithThrowable(CS.DEBUG, tag, message, t);
        }
    }

    public void i(String tag, String message) {
        if (isDebug()) {
            this.log(CS.INFO, tag, message);
        }
    }

    public void i(String tag, String message, Throwable t) {
        if (isDebug()) {
            this.logWithThrowable(CS.INFO, tag, message, t);
        }
    }

    public void w(String tag, String message) {
        if (isDebug()) {
            this.log(CS.WARN, tag, message);
        }
    }

    public void w(String tag, String message, Throwable t) {
        if (isDebug()) {
            this.logWithThrowable(CS.WARN, tag, message, t);
        }
    }

    public void e(String tag, String message) {
        if (isDebug()) {
            this.log(CS.ERROR, tag, message);
        }
    }

    public void e(String tag, String message, Throwable t) {
        if (isDebug()) {
            this.logWithThrowable(CS.ERROR, tag, message, t);
        }
    }

    public void wtf(String tag, String message) {
        if (isDebug()) {
            this.log(CS.WTF, tag, message);
        }
    }

    public void wtf(String tag, String message, Throwable t) {
        if (isDebug()) {
            this.logWithThrowable(CS.WTF, tag, message, t);
        }
    }
}
