/*
 * Form-encodes text for URLs; for example, "a b&c" becomes "a+b%26c", and an unsupported charset
 * returns the input unchanged.
 */
package com.transsion.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckUtil {

    /**
     * URL-encodes s as UTF-8; null stays null.
     */
    public static String utf8Encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
