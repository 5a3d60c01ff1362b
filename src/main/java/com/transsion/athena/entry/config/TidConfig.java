/*
 * Mutable per-tid rule set: stream flag, hash cutoff, push duration, network flag, pending-data
 * flag and last push time. The push duration getter can be overridden at runtime by a system
 * property.
 */
package com.transsion.athena.entry.config;

import com.transsion.athena.utils.SystemPropertyReader;
import com.transsion.core.CoreUtil;

public class TidConfig {


    private int streamFlag = 1;
    private int urHash = 100;
    /**
     * One hour in milliseconds. AppConfig's generated defaults set 0 instead.
     */
    private long pushDuration = 3600000L;
    private int netWorkFlag = 0;
    private boolean hasData=false;
    private long pushTime=0;


    public int getStreamFlag() {

        return streamFlag;
    }

    public void setStreamFlag(int streamFlag) {

        this.streamFlag = streamFlag;
    }

    public int getUrHash() {
        return urHash;
    }

    public void setUrHash(int urHash) {

        this.urHash = urHash;
    }

    public long getPushDuration() {
        // Reads debug.athena.push_during with the stored value as the default. Any exception
        // leaves the stored value, so callers may see a duration that differs from the field.
        long debugPushDuring=pushDuration;
        try {
             debugPushDuring= SystemPropertyReader.getSystemPropertyLong(CoreUtil.getContext(),"debug.athena.push_during",pushDuration);
        }catch (Exception e){

        }
        return debugPushDuring;
    }

    public void setPushDuration(long pushDuration) {
        this.pushDuration = pushDuration;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public int getNetWorkFlag() {
        return netWorkFlag;
    }

    public void setNetWorkFlag(int netWorkFlag) {

        this.netWorkFlag = netWorkFlag;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public boolean isHasData() {
        return hasData;
    }
    @Override
    public String toString() {
        // Shows the effective duration, including any property override, rather than the raw
        // field.
        return "Config {" +
                ", pushTime=" + pushTime +
                ", pushDuration=" + getPushDuration() +
                ", hasData=" + hasData +
                ", urHash=" + getUrHash() +
                ", streamFlag=" + getStreamFlag() +
                ", netWorkFlag=" + getNetWorkFlag() +
                '}';
    }
}
