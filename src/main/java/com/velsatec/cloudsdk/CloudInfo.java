package com.velsatec.cloudsdk;

/**
 * What the cloud holds for one backup type: item count, file md5, file size in bytes and the
 * upload time in epoch milliseconds (as text).
 */
public class CloudInfo {
    private int count;
    private String md5;
    private long size;
    private String updateTime;

    public CloudInfo() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "CloudInfo{count=" + count + ", md5=" + md5 + ", size=" + size
                + ", updateTime=" + updateTime + "}";
    }
}
