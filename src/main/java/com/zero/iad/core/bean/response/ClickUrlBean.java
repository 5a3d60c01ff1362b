/*
 * Holds a tracker url with its placeholder tags for reading only; with no setters, both fields
 * stay null until deserialization fills them.
 */
package com.zero.iad.core.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * One click tracker URL with the placeholders it carries.
 */
public class ClickUrlBean implements Serializable {
    private String url;
    private List<TagsBean> tags;

    public String getUrl() {
        return url;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "ClickUrlBean{url='" + url + "', tags=" + tags + '}';
    }
}
