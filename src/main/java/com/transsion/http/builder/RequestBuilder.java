/*
 * Holds the settings that every request builder shares and offers them as chainable setters. T is
 * the concrete subclass, so each setter returns that type and the subclass's own setters can
 * follow in the same chain. Subclasses read these protected fields in build to create the
 * RequestCall.
 */
package com.transsion.http.builder;

import com.transsion.http.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public abstract class RequestBuilder<T extends RequestBuilder> {
    protected int id;
    protected String url; //url
    protected Object tag; //请求标识
    /**
     * A LinkedHashMap keeps headers in insertion order; putting a key that is already present
     * replaces its value in place.
     */
    protected Map<String, String> headers = new LinkedHashMap<>(); //请求头
    //是否启用日志,Debug模式
    protected boolean logEnabled = true;
    //连接超时时间，毫秒
    protected int connectTimeoutMs = 1000*10;
    //读取超时时间
    protected int readTimeoutMs = 1000*10;
    // 是否启用Http缓存机制
    protected boolean httpCacheEnabled = false;
    //SSL Socket
    protected SSLSocketFactory sslSocketFactory;
    //Host验证器
    protected HostnameVerifier hostNameVerifier;

    /**
     * 请求id，用来分组区别
     */
    public T id(int id) {
        this.id = id;
        // This is an unchecked cast; it holds as long as each subclass declares itself as T, as
        // every builder here does.
        return (T) this;
    }

    /**
     * 是否启用日志
     */
    public T log(boolean enabled) {
        this.logEnabled = enabled;
        return (T) this;
    }

    /**
     * 请求标记，用来取消指定请求
     */
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    /**
     * 添加Header集合
     */
    public T headers(Map<String, String> headers) {
        // This merges headers rather than replacing them: keys already present are overwritten and
        // all other keys are kept.
        if (this.headers != null) {
            this.headers.putAll(headers);
        } else {
            this.headers = headers;
        }
        return (T) this;
    }

    /**
     * 添加一个Header
     */
    public T addHeader(String key, String val) {
        headers.put(key, val);
        return (T) this;
    }

    /**
     * url
     */
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /**
     * 设置连接超时时间，毫秒值，默认：10 * 1000
     */
    public T connectTimeout(int connectTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        return (T) this;
    }

    /**
     * 设置读取超时时间，毫秒值，默认：10 * 1000
     */
    public T readTimeout(int readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
        return (T) this;
    }

    /**
     * 是否使用http缓存机制
     */
    public T httpCache(boolean enabled) {
        this.httpCacheEnabled = enabled;
        return (T) this;
    }

    /**
     * 设置SSL Socket
     */
    public T sslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return (T) this;
    }

    /**
     * 设置Host验证器
     */
    public T hostNameVerifier(HostnameVerifier hostNameVerifier) {
        this.hostNameVerifier = hostNameVerifier;
        return (T) this;
    }

    /**
     * Each subclass passes these fields to its call constructor by position, so a change to a
     * field here means updating every build.
     */
    public abstract RequestCall build();

}
