package com.zero.iad.core.utils;

import com.android.core.stormui.utils.SslUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

/**
 * TLS factory that trusts only the given PEM certificate (the ad servers' pinned certificate).
 */
public class CertUtil {

    public static SSLSocketFactory createSslSocketFactory(String pem) {
        return SslUtil.createSslSocketFactory(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }
}
