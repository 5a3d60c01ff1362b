package com.velsatec.xcloud.model;

/**
 * A note as the notebook backup compares it: title and content.
 */
public class XCloudNotebook {
    private String mTitle;
    private String mContent;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
