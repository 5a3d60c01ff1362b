package com.zero.iad.core.bean.request;

/**
 * One query parameter of a GET request.
 */
public class HttpProperty {
    public String key;
    public String value;

    public HttpProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
