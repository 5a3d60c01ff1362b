package com.zero.iad.core.config;

/**
 * @Note: 广告客户端请求服务器
 */
public class ServerManager {

    /**
     * @Note: 广告服务器开发阶段
     * 自动对接线上正式服务器
     * 请在编译之前设置处于线上
     */
    public static final int APP_RELEASE = 0;
    /**
     * 测试
     */
    public static final int TEST = 1;
    /**
     * 开发
     */
    public static final int DEBUG = 2;

    /**
     * 开发环境90端口上端口服务
     */
    public static final int DEBUG_90 = 3;

    /**
     * 测试环境90端口上端口服务
     */
    public static final int TEST_90 = 4;

    /**
     * Settings (system properties) that pick the mode before setAppModle is called, and the
     * "host:port" that the test and debug modes reach over http.
     */
    public static final String MODE_SETTING = "xcloud.ad.mode";
    public static final String HOST_SETTING = "xcloud.ad.host";

    /**
     * Null until setAppModle is called; the mode setting applies until then, and without it
     * APP_RELEASE, so the release server is used.
     */
    private static Integer appMode = null;

    /**
     * Return app Modle.
     */
    public static int getAppModle() {
        return appMode != null ? appMode : Integer.getInteger(MODE_SETTING, APP_RELEASE);
    }

    /**
     * url, or "http://" + the host setting + path while a test or debug mode is on and the host
     * setting is given. It then stands for the ad server, media config and tracker hosts alike.
     */
    public static String withTestHost(String url, String path) {
        String host = System.getProperty(HOST_SETTING);
        int mode = getAppModle();
        boolean testMode = mode == TEST || mode == DEBUG || mode == DEBUG_90 || mode == TEST_90;
        return testMode && host != null && host.length() > 0 ? "http://" + host + path : url;
    }

    /**
     * Set the server environment, one of the constants above.
     */
    public static void setAppModle(int appMode) {
        // There is no range check: any int is stored, and values other than the five constants
        // fall back to the release server.
        ServerManager.appMode = appMode;
    }

    /**
     * Get the data source url corresponding to the server
     */
    public static String getServerUrl() {
        String url = "";
        switch (getAppModle()) {
            // Only the release server uses HTTPS; the test and debug entries, including the port
            // 90 ones, use plain HTTP.
            case APP_RELEASE:
                url = "https://api.ad-server.example/tad/v2";
                break;
            case DEBUG:
                url = "http://dev.ad-server.example/tad/v2";
                break;
            case TEST:
                url = "http://test2.ad-server.example/tad/v2";
                break;
            case DEBUG_90:
                url = "http://dev.ad-server.example:90/tad/v2";
                break;
            case TEST_90:
                url = "http://test2.ad-server.example:90/tad/v2";
                break;
            // Unknown modes get the release URL, so this never returns the empty initial value.
            default:
                url = "https://api.ad-server.example/tad/v2";
                break;
        }
        return withTestHost(url, "/tad/v2");
    }
}
