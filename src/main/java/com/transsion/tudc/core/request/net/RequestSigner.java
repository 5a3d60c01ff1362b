/*
 * Static, stateless helpers: fileMd5 streams a file through MessageDigest, and sign hands one
 * joined string to EncoderUtil.
 */
package com.transsion.tudc.core.request.net;

import com.transsion.core.utils.EncoderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 sums: of a file (sent with uploads) and the request signature md5(key + body + timestamp +
 * secret), both as lower-case hex.
 */
public final class RequestSigner {

    public static String fileMd5(String path) {
        File file = new File(path);
        // A missing path or a directory yields "" instead of an exception.
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
            }
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            // A read failure also yields "", so callers cannot tell it from a missing file.
            return "";
        }
    }

    public static String sign(String key, String body, long timestamp, String secret) {
        // Concatenation with no separator: key "k", body "{}", timestamp 42 and secret "s" give
        // "k{}42s"; a null part becomes "null".
        return EncoderUtil.EncoderByAlgorithm(key + body + timestamp + secret);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0 to 255, so -1 prints "ff" rather than
            // "ffffffff"; %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
