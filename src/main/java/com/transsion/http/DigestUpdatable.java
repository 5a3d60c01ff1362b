/*
 * Contract for cache keys that feed their identifying bytes into a MessageDigest, sharing one
 * UTF-8 charset.
 */
package com.transsion.http;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 通过hash值找到数据
 * <p>
 */
public interface DigestUpdatable {
    Charset charset = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);
}
