package com.transsion.athena.upload;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS settings of the log server connections: the platform's own trust and host checks.
 */
public class SslConfig {
    public static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * The platform's default SSLContext, or null when there is none (the connection then keeps
     * its defaults).
     */
    public static SSLContext createSslContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The same context as createSslContext: the platform keeps its default one.
     */
    public static SSLContext getSslContext() {
        return createSslContext();
    }
}
