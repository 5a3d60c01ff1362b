/*
 * Key for data addressed directly by URL. It stores the percent-encoded URL, builds a java.net.URL
 * from it on first request, and feeds its UTF-8 bytes to a digest.
 */
package com.transsion.http;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 直接根据URL的数据的唯一键
 * <p>
 */
public class UrlKey implements DigestUpdatable {
    private final String encodedUrl;
    private URL url;
    private volatile byte[] urlBytes;

    public UrlKey(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url must be can not null or empty");
        }
        this.encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

    }

    public URL getUrl() {
        return createUrl();
    }

    private URL createUrl() {
        try {
            if (url == null) {
                url = new URL(encodedUrl);
            }
            return url;
        } catch (MalformedURLException e) {
            // A malformed URL surfaces as the original MalformedURLException, thrown unchecked;
            // the throw keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String toString() {
        return encodedUrl;
    }


    private byte[] getEncodedBytes() {
        if (urlBytes == null) {
            urlBytes = encodedUrl.getBytes(charset);
        }
        return urlBytes;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        messageDigest.update(getEncodedBytes());
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception passes through without a throws clause.
        throw (T) thrown;
    }
}
