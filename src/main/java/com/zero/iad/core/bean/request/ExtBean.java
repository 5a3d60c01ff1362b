package com.zero.iad.core.bean.request;

/**
 * Extension block of the request; sent empty.
 */
public class ExtBean {

    @Override
    public String toString() {
        return "ExtBean{}";
    }
}
