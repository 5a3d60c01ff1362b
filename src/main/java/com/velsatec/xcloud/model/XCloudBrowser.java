package com.velsatec.xcloud.model;

/**
 * A browser entry as the bookmark backup compares it: url and bookmark flag.
 */
public class XCloudBrowser {
    private String mUrl;
    private int mIsBookmark;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getIsBookmark() {
        return mIsBookmark;
    }

    public void setIsBookmark(int isBookmark) {
        mIsBookmark = isBookmark;
    }
}
