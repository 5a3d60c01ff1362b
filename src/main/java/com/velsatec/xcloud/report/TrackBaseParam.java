/*
 * Takes a snapshot of device and locale details for analytics events. The constructor reads the
 * advertising ID, IMEI, IMSI and Android ID through DeviceInfo, the build brand and model, the
 * display country, the current time and the time zone name. The two getters return new maps of
 * these values: a full set and a smaller set.
 */
package com.velsatec.xcloud.report;

import android.os.Build;

import com.transsion.core.deviceinfo.DeviceInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TrackBaseParam {

    private String gaId;
    private String imei;
    private String imsi;
    private String androidId;
    private String brand;
    private String model;
    private String country;
    private String timestamp;
    private String timeZone;

    /**
     * All values are read once here, so a kept instance reports the timestamp of its creation, not
     * of when it is sent.
     */
    public TrackBaseParam() {
        gaId = DeviceInfo.getGAId();
        imei = DeviceInfo.getIMEI();
        imsi = DeviceInfo.getIMSI();
        androidId = DeviceInfo.getAndroidID();
        brand = Build.BRAND;
        model = Build.MODEL;
        country = Locale.getDefault().getDisplayCountry();
        timestamp = String.valueOf(System.currentTimeMillis());
        // Gives the short standard-time name of the default zone, ignoring daylight time, and
        // country is the country's display name in the default locale.
        timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    public Map getBaseParam() {
        Map params = new HashMap<>();
        params.put("gid", gaId);
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("aid", androidId);
        params.put("brand", brand);
        params.put("model", model);
        params.put("country", country);
        params.put("tms", timestamp);
        params.put("tz", timeZone);
        return params;
    }

    /**
     * The five keys here are the same as in getBaseParam but leave out gid, aid, tms and tz. Each
     * call returns a new HashMap, so callers may change it freely.
     */
    public Map getForAthenaData() {
        Map params = new HashMap<>();
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("brand", brand);
        params.put("model", model);
        params.put("country", country);
        return params;
    }

}
