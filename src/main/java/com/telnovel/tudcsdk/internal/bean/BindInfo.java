/*
 * A plain holder with getters and setters and no checks. phone and cc stay null until set, and
 * both flags default to false.
 */
package com.telnovel.tudcsdk.internal.bean;

/**
 * Whether the signed-in account has a phone and an email bound, and the bound phone.
 */
public class BindInfo {
    private boolean bindPhone;
    private boolean bindEmail;
    private String phone;
    /**
     * The code that goes with phone, as in LoginProfile and TudcBindParam.
     */
    private String cc;

    public boolean isBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public boolean isBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }
}
