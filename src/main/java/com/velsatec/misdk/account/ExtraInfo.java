package com.velsatec.misdk.account;

/**
 * Extra login data as the extra provider stores it (one row, _id 1).
 */
public class ExtraInfo {
    public String auth;
    public String memberId;
    public String saltkey;
    public String sysAuthkey;
    public int isAvatar;
    public int hasSign;
}
