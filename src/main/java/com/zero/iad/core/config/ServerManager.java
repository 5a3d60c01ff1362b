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
     * Defaults to APP_RELEASE, so the release server is used until setAppModle is called.
     */
    private static int appMode = 0;

    /**
     * Return app Modle.
     */
    public static int getAppModle() {
        return appMode;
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
        return url;
    }
}
