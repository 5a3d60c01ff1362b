/*
 * Builds a form POST call. Parameters gathered through params, addParam or addEncodeParam are
 * joined into a key=value&key=value string at build time and passed to PostCall with
 * BodyType.FORM. Only addEncodeParam sends its value through CheckUtil.utf8Encode; keys and all
 * other values are appended unchanged.
 */
package com.transsion.http.builder;

import com.transsion.http.RequestCall;
import com.transsion.http.request.BodyType;
import com.transsion.http.request.HttpMethod;
import com.transsion.http.request.PostCall;
import com.transsion.http.util.CheckUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * post forms
 */
public class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {
    /**
     * The map is untyped, and buildQueryString casts every key and value to String, so an entry
     * that is not a String fails there.
     */
    protected Map params;
    private String body;

    public PostRequestBuilder() {
    }

    /**
     * 添加集合参数
     */
    public PostRequestBuilder params(Map params) {
        this.params = params;
        return this;
    }

    /**
     * 添加一条参数
     */
    public PostRequestBuilder addParam(String key, String val) {
        if (this.params == null) {
            params = new HashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * UTF8编码
     */
    public PostRequestBuilder addEncodeParam(String key, String val) {
        if (this.params == null) {
            params = new HashMap<>();
        }
        String value = CheckUtil.utf8Encode(val);
        params.put(key, value);
        return this;
    }

    /**
     * 拼接字符串
     */
    private String buildQueryString() {
        StringBuilder builder = new StringBuilder("");
        if (params != null && params.size() > 0) {
            Iterator iterator = params.entrySet().iterator();
            try {
                // For example, {a=1, b=2} gives "a=1&b=2". The & is added only when another entry
                // follows, so the string never ends with one. Entry order follows the map's
                // iteration order, which a HashMap does not fix.
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    builder.append((String) entry.getKey()).append("=").append((String) entry.getValue());
                    if (iterator.hasNext()) {
                        builder.append("&");
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return builder.toString();
    }

    @Override
    public RequestCall build() {
        body = buildQueryString();
        return new PostCall(url, tag, HttpMethod.POST, headers, body, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled, BodyType.FORM, sslSocketFactory, hostNameVerifier).toRequestCall();
    }

}
