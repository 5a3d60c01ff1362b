package com.velsatec.provider;

import android.net.Uri;

/**
 * Station URIs: the backup copy served by FmProvider, its recycle table, and the station list of
 * the device FM radio app (the source of the favourites backup).
 */
public class FmStation {
    public static final String AUTHORITY = "com.velsatec.xcloud.fmradio";
    public static final String LOCAL_FM_AUTHORITY = "com.android.fmradio";

    public static final class Station {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cloud_station");
        public static final Uri RECYCLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recycle_station");
        public static final Uri LOCAL_FM_CONTENT_URI = Uri.parse("content://" + LOCAL_FM_AUTHORITY + "/station");
    }
}
