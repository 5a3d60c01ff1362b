/*
 * Process-wide static settings: the environment flags that choose endpoint URLs, the cmd5 and
 * channel strings, and the step callback other classes report progress to. Each URL getter prefers
 * the alpha URL when localServer is set, then the test URL, then the online one. The chosen URL
 * then passes through atServer, so a system property can redirect any of them.
 */
package com.transsion.athena.data;

import com.transsion.athena.constant.Constants;

public class Config {
    private static boolean test = false;
    /**
     * When true it outranks test in every URL getter.
     */
    private static boolean localServer = false;
    private static String cmd5 = "";
    private static String channel = "";
    /**
     * The default callback ignores every step, so callers can report steps without a null check as
     * long as null is never set.
     */
    private static StepCallBack stepCallBack = new StepCallBack() {
        @Override
        public void step(int tid, int step, String detail) {
        }
    };

    /**
     * System property naming a log server base ("http://127.0.0.1:8080") that replaces the scheme,
     * host and port of whichever URL is picked.
     */
    public static final String SERVER_PROPERTY = "xcloud.athena.url";

    public static void setTest(boolean value) {
        test = value;
    }

    /**
     * A null or empty property returns the URL unchanged. Otherwise indexOf("://") + 3 skips the
     * scheme, the next '/' marks the start of the path, and that path is appended to the property
     * value, dropping the original scheme, host and port.
     */
    private static String atServer(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return base + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    public static String getLogConfigUrl() {
        return atServer(localServer ? Constants.ALPHA_LOG_CONFIG_URL : (test
                ? Constants.TEST_LOG_CONFIG_URL : Constants.ONLINE_LOG_CONFIG_URL));
    }

    public static String getUploadUrl() {
        return atServer(localServer ? Constants.ALPHA_UPLOAD_URL : (test
                ? Constants.TEST_UPLOAD_URL : Constants.ONLINE_UPLOAD_URL));
    }

    public static String getAthenaConfigUrl() {
        return atServer(localServer ? Constants.ALPHA_ATHENA_CONFIG_URL : (test
                ? Constants.TEST_ATHENA_CONFIG_URL : Constants.ONLINE_ATHENA_CONFIG_URL));
    }

    public static void setCmd5(String shaValue) {
        cmd5 = shaValue;
    }

    public static String getCmd5() {
        return cmd5;
    }

    public static void setChannel(String channel) {
        Config.channel = channel;
    }

    public static String getChannel() {
        return channel;
    }

    public static StepCallBack getStepCallBack() {
        return stepCallBack;
    }

    public static void setStepCallBack(StepCallBack stepCallBack) {
        Config.stepCallBack = stepCallBack;
    }
}
