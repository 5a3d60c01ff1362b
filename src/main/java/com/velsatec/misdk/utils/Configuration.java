package com.velsatec.misdk.utils;

import java.net.URI;

/**
 * Where the cloud and account server is. The base URL comes from the setting (Java system
 * property) "xcloud.cloud.url", e.g. "http://127.0.0.1:18080"; without it the default below is
 * used. The port travels inside the address ("host:port") and getServerPort is -1, so every
 * request, including those that set the port to -1 themselves, reaches the same server.
 */
public class Configuration {
    public static final String SERVER_URL_SETTING = "xcloud.cloud.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    private static boolean sDebug = false;

    private static URI getServerUri() {
        return URI.create(System.getProperty(SERVER_URL_SETTING, DEFAULT_SERVER_URL));
    }

    /** "http" or "https", the schemes HttpCommon registers. */
    public static String getServerScheme() {
        return getServerUri().getScheme();
    }

    /** Host, with ":port" when the setting names a port. */
    public static String getServerAddress() {
        URI uri = getServerUri();
        return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
    }

    /** Always -1: the port is part of getServerAddress. */
    public static int getServerPort() {
        return -1;
    }

    /** Turns the SDK's log output (L) on or off. */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
