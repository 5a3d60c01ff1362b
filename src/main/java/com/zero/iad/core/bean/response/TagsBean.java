package com.zero.iad.core.bean.response;

import java.io.Serializable;

/**
 * A placeholder in a tracker URL: key "{TS}" with value "ts" is the time, value "x,y" the click
 * position.
 */
public class TagsBean implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TagsBean{key='" + key + "', value='" + value + "'}";
    }
}
