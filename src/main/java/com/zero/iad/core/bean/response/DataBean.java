package com.zero.iad.core.bean.response;

import java.io.Serializable;

/**
 * Data asset (description, rating, ...) of a native response.
 */
public class DataBean implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DataBean{value='" + value + "'}";
    }
}
