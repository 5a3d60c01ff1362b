package com.transsion.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of strings.
 */
public class EncoderUtil {
    public static final String DEFAULT_ALGORITHM = "MD5";

    public static String EncoderByAlgorithm(String s) {
        return EncoderByAlgorithm(s, DEFAULT_ALGORITHM);
    }

    /**
     * Returns the lowercase hex digest of the UTF-8 bytes of s, or "" for a null s or an unknown
     * algorithm.
     */
    public static String EncoderByAlgorithm(String s, String algorithm) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
