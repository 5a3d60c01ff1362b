/*
 * Read-only image asset: url, w and h have no setters, so they keep null and 0 until
 * deserialization fills them.
 */
package com.zero.iad.core.bean.response;

import java.io.Serializable;

/**
 * Image asset of a native response.
 */
public class ImgBean implements Serializable {
    private String url;
    private int w;
    private int h;

    public String getUrl() {
        return url;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    @Override
    public String toString() {
        return "ImgBean{url='" + url + "', w=" + w + ", h=" + h + '}';
    }
}
