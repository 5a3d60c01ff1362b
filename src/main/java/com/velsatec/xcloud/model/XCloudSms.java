/*
 * Row of the recycle bin's message list. mIsChecked tracks the user's selection there; it is
 * separate from the message data and starts false.
 */
package com.velsatec.xcloud.model;

/**
 * A message of the recycle bin: address, time and body.
 */
public class XCloudSms {
    private String mAddress;
    private long mTime;
    private String mContent;
    private boolean mIsChecked;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * mTime is returned exactly as stored; no unit or conversion is applied here.
     */
    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }
}
