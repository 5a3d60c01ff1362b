/*
 * Plain holder filled through setters while a message file is read. Nothing is checked or
 * converted, so unset strings stay null and unset numbers stay 0. compareTo gives oldest-first
 * order when a list is sorted.
 */
package com.velsatec.xcloud.model;

/**
 * One message of a VMSG text file (sms.vmsg), with the box, read, seen and locked flags as the
 * file spells them ("INBOX", "UNREAD", "LOCKED"...). Entries are ordered by time stamp.
 */
public class SmsRestoreEntry implements Comparable<SmsRestoreEntry> {
    private String mSmsAddress;
    private String mBoxType;
    private String mReadByte;
    private String mSeen;
    private String mLocked;
    private int mSimCardid;
    private long mTimeStamp;
    private String mBody;

    public String getSmsAddress() {
        return mSmsAddress;
    }

    public void setSmsAddress(String smsAddress) {
        mSmsAddress = smsAddress;
    }

    public String getBoxType() {
        return mBoxType;
    }

    public void setBoxType(String boxType) {
        mBoxType = boxType;
    }

    public String getReadByte() {
        return mReadByte;
    }

    public void setReadByte(String readByte) {
        mReadByte = readByte;
    }

    public String getSeen() {
        return mSeen;
    }

    public void setSeen(String seen) {
        mSeen = seen;
    }

    public String getLocked() {
        return mLocked;
    }

    public void setLocked(String locked) {
        mLocked = locked;
    }

    public int getSimCardid() {
        return mSimCardid;
    }

    public void setSimCardid(int simCardid) {
        mSimCardid = simCardid;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    @Override
    public int compareTo(SmsRestoreEntry entry) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // give. Equal time stamps compare as 0, so a stable sort keeps such messages in list
        // order. For example, 1000 against 2000 gives a negative result, so the 1000 entry sorts
        // first.
        return Long.compare(mTimeStamp, entry.mTimeStamp);
    }
}
