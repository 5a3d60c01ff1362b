/*
 * Builds a POST call with a JSON body, taken either from a raw string or from collected key/value
 * pairs. Because build serializes the pairs whenever a map is present, they win over content
 * whatever order the setters were called in.
 */
package com.transsion.http.builder;

import com.transsion.http.RequestCall;
import com.transsion.http.request.BodyType;
import com.transsion.http.request.HttpMethod;
import com.transsion.http.request.PostCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * post json
 */
public class PostJsonBuilder extends RequestBuilder<PostJsonBuilder> {
    protected String content;
    protected Map<String, String> params;

    /**
     * Json字符串
     */
    public PostJsonBuilder content(String content) {
        this.content = content;
        return this;
    }

    /**
     * 设置Map集合参数，设置后会覆盖content
     */
    public PostJsonBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * 添加一个Map集合参数
     */
    public PostJsonBuilder addParam(String key, String val) {
        if (this.params == null) {
            // The map is created only on first use, so a map already given to params is added to
            // in place, which also changes the caller's map.
            params = new HashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        if (params != null) {
            // An empty map still replaces content, giving "{}" as the body.
            content = new JSONObject(params).toString();
        }
        return new PostCall(url, tag, HttpMethod.POST, headers, content, logEnabled, connectTimeoutMs, readTimeoutMs, httpCacheEnabled, BodyType.JSON, sslSocketFactory, hostNameVerifier).toRequestCall();
    }
}
