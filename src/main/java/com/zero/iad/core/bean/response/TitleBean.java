/*
 * Read-only title asset whose text has no setter and stays null until deserialization fills it.
 */
package com.zero.iad.core.bean.response;

import java.io.Serializable;

/**
 * Title asset of a native response.
 */
public class TitleBean implements Serializable {
    private String text;

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TitleBean{text='" + text + "'}";
    }
}
