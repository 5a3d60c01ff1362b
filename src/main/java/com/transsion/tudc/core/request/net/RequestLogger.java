package com.transsion.tudc.core.request.net;

import android.util.Log;

import com.telnovel.tudcsdk.constant.BuildApkConfig;

/**
 * Log of the account requests. The tag is global: each request sets its name just before it is
 * stored, and BaseRequest keeps that tag for the request's lines.
 */
public final class RequestLogger {
    public static final RequestLogger logger = new RequestLogger();
    private final Builder builder = new Builder();

    public Builder getBuilder() {
        return builder;
    }

    public void i(String tag, String msg) {
        if (BuildApkConfig.isDebugModel()) {
            Log.i(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static final class Builder {
        private volatile String globalTag = "TUDC";

        public Builder setGlobalTag(String tag) {
            globalTag = tag;
            return this;
        }

        public String getGlobalTag() {
            return globalTag;
        }
    }
}
