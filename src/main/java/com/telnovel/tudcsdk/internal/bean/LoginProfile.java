package com.telnovel.tudcsdk.internal.bean;

/**
 * The stored profile (JSON under "PROFILE" in the "TUDC" preferences) with the ticket beside it.
 */
public class LoginProfile {
    private String tgt;
    private String phone;
    private String email;
    private String cc;

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }

    public String getUserPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }
}
