/*
 * Supplies a TrackData whose bundle AppInfoLogGroup uses as the base of its default JSON.
 */
package com.transsion.athena.data;

public interface SubjoinCallBack {

    public TrackData doGetDefaultData();
}
