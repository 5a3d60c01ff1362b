/*
 * Cache key built from a URL. The constructor percent-encodes the URL but keeps the listed
 * reserved characters. getKey and equals use the MD5 of that encoded string, and updateDigest
 * feeds its UTF-8 bytes to a digest.
 */
package com.transsion.http;

import android.net.Uri;
import android.text.TextUtils;

import com.transsion.http.util.MD5;

import java.security.MessageDigest;

/**
 * 缓存到本地的唯一键
 * <p>
 */
public class Md5CacheKey implements DigestUpdatable {
    private final String url;
    private volatile byte[] keyBytes;

    public Md5CacheKey(final String url) {
        // A null or empty url throws NullPointerException.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url must be can not null or empty");
        }
        this.url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    public String getKey() {
        return computeMd5();
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        messageDigest.update(getEncodedBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Md5CacheKey) {
            Md5CacheKey other = (Md5CacheKey) o;
            return getKey().equals(other.getKey());
        }
        return false;
    }

    public String computeMd5() {
        return MD5.MD5Encode(url);
    }

    private byte[] getEncodedBytes() {
        // The bytes are computed lazily and cached; concurrent first calls only compute equal
        // arrays, and volatile publishes the cached array to other threads.
        if (keyBytes == null) {
            keyBytes = url.getBytes(charset);
        }
        return keyBytes;
    }

    @Override
    public int hashCode() {
        return url.hashCode() * 31;
    }
}
