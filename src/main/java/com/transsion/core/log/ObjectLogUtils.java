/*
 * Builds loggers that each carry their own tag and switches, unlike the shared switches of
 * LogUtils. Builder collects the settings, and create copies them into final fields, so a logger
 * never changes after creation; a different setting needs a new logger. Every output method
 * funnels into the private log, which uses LogUtils.format for the caller line and border and
 * android.util.Log for output.
 */
package com.transsion.core.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logger with its own tag and switches, made by its Builder.
 */
public class ObjectLogUtils {
    /**
     * Used when a call passes no tag; the one-argument methods always pass null.
     */
    private final String globalTag;
    private final boolean logHeadSwitch;
    private final boolean borderSwitch;
    private final boolean logSwitch;
    private final boolean consoleSwitch;

    private ObjectLogUtils(Builder b) {
        globalTag = b.globalTag;
        logHeadSwitch = b.logHeadSwitch;
        borderSwitch = b.borderSwitch;
        logSwitch = b.logSwitch;
        consoleSwitch = b.consoleSwitch;
    }

    public void v(String msg) {
        log(Log.VERBOSE, null, msg, null);
    }

    public void d(String msg) {
        log(Log.DEBUG, null, msg, null);
    }

    public void i(String msg) {
        log(Log.INFO, null, msg, null);
    }

    public void w(String msg) {
        log(Log.WARN, null, msg, null);
    }

    public void e(String msg) {
        log(Log.ERROR, null, msg, null);
    }

    public void v(String tag, String msg, Throwable t) {
        log(Log.VERBOSE, tag, msg, t);
    }

    public void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public void i(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    public void w(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    public void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    /**
     * Logs JSON indented; text that does not parse as one JSON value is logged as it is.
     */
    public void json(String json) {
        String text = json;
        if (json != null) {
            try {
                String s = json.trim();
                // Only text starting with a brace or bracket is parsed; other text is logged
                // unchanged without a parse attempt. toString(2) indents by two spaces, so {"a":1}
                // prints as three lines with "a": 1 indented in the middle.
                if (s.startsWith("{")) {
                    text = new JSONObject(s).toString(2);
                } else if (s.startsWith("[")) {
                    text = new JSONArray(s).toString(2);
                }
            } catch (JSONException e) {
                // Text that starts like JSON but fails to parse is logged as the untrimmed
                // original.
                text = json;
            }
        }
        log(Log.DEBUG, null, text, null);
    }

    private void log(int priority, String tag, String msg, Throwable t) {
        // Both switches must be on; if either is off, this logger is silent at every priority.
        if (!logSwitch || !consoleSwitch) {
            return;
        }
        String text = LogUtils.format(msg, logHeadSwitch, borderSwitch);
        if (t != null) {
            // The stack trace goes after the formatted text, so it falls outside the border.
            text = text + "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, tag != null ? tag : globalTag, text);
    }

    public static class Builder {
        /**
         * The defaults give a logger with every switch on under the tag ObjectLogUtils.
         */
        private String globalTag = "ObjectLogUtils";
        private boolean logHeadSwitch = true;
        private boolean borderSwitch = true;
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;

        public Builder setGlobalTag(String tag) {
            globalTag = tag;
            return this;
        }

        public Builder setLogHeadSwitch(boolean on) {
            logHeadSwitch = on;
            return this;
        }

        public Builder setBorderSwitch(boolean on) {
            borderSwitch = on;
            return this;
        }

        public Builder setLogSwitch(boolean on) {
            logSwitch = on;
            return this;
        }

        public Builder setConsoleSwitch(boolean on) {
            consoleSwitch = on;
            return this;
        }

        /**
         * Each call makes a new logger, so the builder can be changed and reused without affecting
         * loggers already created.
         */
        public ObjectLogUtils create() {
            return new ObjectLogUtils(this);
        }
    }
}
