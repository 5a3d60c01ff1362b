package com.velsatec.xcloud.model;

import android.graphics.Bitmap;

/**
 * A contact as the backup compares it (name and joined phone numbers) and as the recycle bin
 * lists it (raw id in the backup database, avatar, checked state).
 */
public class XCloudContact {
    private String mName;
    private String mPhoneNum;
    private String mRawId;
    private Bitmap mPhoneAvatar;
    private boolean mIsChecked;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
    }

    public String getRawId() {
        return mRawId;
    }

    public void setRawId(String rawId) {
        mRawId = rawId;
    }

    public Bitmap getPhoneAvatar() {
        return mPhoneAvatar;
    }

    public void setPhoneAvatar(Bitmap phoneAvatar) {
        mPhoneAvatar = phoneAvatar;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }
}
