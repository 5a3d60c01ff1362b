/*
 * Read-only impression tracker: url and tags have no setters and stay null until deserialization
 * fills them.
 */
package com.zero.iad.core.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * One impression tracker URL with the placeholders it carries.
 */
public class ImptrackersBean implements Serializable {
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
        return "ImptrackersBean{url='" + url + "', tags=" + tags + '}';
    }
}
