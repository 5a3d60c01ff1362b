/*
 * Builds an SSLSocketFactory whose trust comes only from the certificates passed in as streams,
 * with optional client key managers. Any failure while parsing certificates or setting up TLS is
 * printed and yields null, so callers must handle a null factory.
 */
package com.android.core.stormui.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslUtil {

    public static SSLSocketFactory createSslSocketFactory(InputStream... certificates) {
        return createSslSocketFactory(null, certificates);
    }

    public static SSLSocketFactory createSslSocketFactory(KeyManager[] keyManagers, InputStream... certificates) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null) creates an empty key store, which is then filled with the given
            // certificates.
            keyStore.load(null);

            // Each certificate is stored under its position as alias, so three streams become
            // entries 0, 1 and 2. Each stream is closed after parsing, and close errors are
            // ignored.
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust managers built here draw their trust anchors from the certificates added
            // above.
            trustManagerFactory.init(keyStore);

            sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }
}
