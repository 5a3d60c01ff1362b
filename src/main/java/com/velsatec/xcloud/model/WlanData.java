package com.velsatec.xcloud.model;

/**
 * One saved Wi-Fi network as the system backup exchanges it in JSON: ssid, key and the
 * security info.
 */
public class WlanData {
    private String ssid;
    private String psk;
    private String info;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPsk() {
        return psk;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
