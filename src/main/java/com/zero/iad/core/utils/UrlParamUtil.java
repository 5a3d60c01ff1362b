/*
 * Builds a request URL by appending key=value pairs, choosing "?" or "&" according to whether the
 * URL already contains "?".
 */
package com.zero.iad.core.utils;

import com.zero.iad.core.bean.request.HttpProperty;

import java.util.ArrayList;

public class UrlParamUtil {
    /**
     * 拼接http请求链接字符串
     */
    public static String appendParams(String url, ArrayList<HttpProperty> pairs) {
        if (pairs == null || pairs.isEmpty()) {
            return url;
        }

        for (HttpProperty we : pairs) {
            // Pairs with a null key are skipped. Values are appended without encoding, and a null
            // value gives "key=". For example, "a" with (k,1) and (j,null) becomes "a?k=1&j=".
            if (we.key == null) continue;
            if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }
            if (we.value == null) {
                url += we.key + "=";
            } else {
                url += we.key + "=" + we.value;
            }
        }

        return url;
    }
}
