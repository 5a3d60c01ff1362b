package com.velsatec.xcloud.model;

/**
 * A call as the backup compares it and the recycle bin lists it: number and date.
 */
public class XCloudCalllog {
    private String mPhoneNum;
    private long mDate;
    private boolean mIsChecked;

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }
}
