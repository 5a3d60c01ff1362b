/*
 * Keeps the SDK's single AdConfig in a static field, set once by init from an AdConfig built
 * through AdConfigBuilder. init also sets up the broadcast actions and, when an application id is
 * given and the StartApp platform is present, starts StartApp with its splash turned off. Before
 * init the getters fall back to an empty app id and debug off, and setDebug does nothing.
 */
package com.zero.iad.core.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.transsion.core.CoreUtil;
import com.zero.iad.core.constants.AdBroadcastActions;
import com.zero.iad.core.utils.PlatformUtil;

public final class TAdManager {

    /**
     * Null until the first init; each accessor checks for that.
     */
    private static AdConfig config;

    public static String getAppid() {
        return config != null ? config.appId : "";
    }

    public static boolean isDebug() {
        return config != null ? config.debug : false;
    }


    public static void setDebug(boolean isDebug) {
        if (config != null) {
            config.debug = isDebug;
        }
    }

    /**
     * call this method when in app init.
     *
     * @param c AdConfig {@link AdConfig}
     */
    public static void init(@NonNull AdConfig c) {
        // Only the first call counts; later calls, even with a different config, are ignored.
        if (config == null) {
            config = c;
            AdBroadcastActions.initActions();
            // Skipped when setApplicationIdForStartAd was never called, because the builder's
            // applicationId then stays empty.
            if (!TextUtils.isEmpty(c.applicationId) && PlatformUtil.isStartAppExists()) {
                StartAppSDK.init(CoreUtil.getContext(), c.applicationId, false);
                StartAppAd.disableSplash();
            }
        }
    }

    /**
     * Copies the builder's values once, so later changes to the builder don't reach it; afterwards
     * only debug can change, through TAdManager.setDebug.
     */
    public final static class AdConfig {
        private String appId = "";
        private boolean debug = false;
        private final String applicationId;

        public AdConfig(AdConfigBuilder builder) {
            this.appId = builder.getAppId();
            this.debug = builder.isDebug();
            this.applicationId = builder.getApplicationId();
        }
    }


    /**
     * AdConfig init builder
     */
    public final static class AdConfigBuilder {
        /**
         * appId stays "" unless setAppId is called. build does not check it, so a config with an
         * empty app id can still be built, and getAppid then returns "".
         */
        private String appId = "";
        private boolean debug = false;
        private String applicationId = "";

        public AdConfigBuilder() {
        }

        public String getAppId() {
            return appId;
        }

        public boolean isDebug() {
            return debug;
        }

        public AdConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Throws a RuntimeException if appId is empty.
         *
         * @param appId
         * @return AdConfigBuilder
         */
        public AdConfigBuilder setAppId(String appId) {
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("please enter useful appid");
            }
            this.appId = appId;
            return this;
        }

        /**
         * Application id used to initialize StartApp; throws a RuntimeException if empty.
         *
         * @param applicationId
         * @return AdConfigBuilder
         */
        public AdConfigBuilder setApplicationIdForStartAd(String applicationId) {
            if (TextUtils.isEmpty(applicationId)) {
                throw new RuntimeException("please enter useful applicationId");
            }
            this.applicationId = applicationId;
            return this;
        }

        public String getApplicationId() {
            return applicationId;
        }

        /**
         * Each call returns a new AdConfig; only the first one passed to init is used.
         */
        public AdConfig build() {
            return new AdConfig(this);
        }

    }

}
