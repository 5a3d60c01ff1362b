package com.telnovel.tudcsdk.internal.bean;

/**
 * Network operator and system facts of the device, as OsInfoUtil reads them.
 */
public class DeviceInfo {
    private String mcc;
    private String osVersion;
    private String ua;

    public DeviceInfo(String mcc, String osVersion, String ua) {
        this.mcc = mcc;
        this.osVersion = osVersion;
        this.ua = ua;
    }

    public String getMcc() {
        return mcc;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getUa() {
        return ua;
    }
}
