/*
 * Plain holder for a file's number, size, MD5 string and backup time. Each starts at zero or null
 * until it is set.
 */
package com.velsatec.xcloud.model;

public class DescFile {

    private int mNumber = 0;
    private long mFileSize = 0;
    /**
     * Stays null until setmFileMd5 is called, so readers must allow for a missing hash.
     */
    private String mFileMd5 = null;
    private long mFileBackupTime = 0;

    public int getmNumber() {
        return mNumber;
    }

    public void setmNumber(int mNumber) {
        this.mNumber = mNumber;
    }

    public long getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getmFileMd5() {
        return mFileMd5;
    }

    public void setmFileMd5(String mFileMd5) {
        this.mFileMd5 = mFileMd5;
    }

    public long getmFileBackupTime() {
        return mFileBackupTime;
    }

    public void setmFileBackupTime(long mFileBackupTime) {
        this.mFileBackupTime = mFileBackupTime;
    }

}
