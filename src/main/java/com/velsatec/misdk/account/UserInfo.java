package com.velsatec.misdk.account;

/**
 * The user's profile as the user provider stores it (one row, _id 1).
 */
public class UserInfo {
    public String name;
    public String age;
    public int gender;
    public String address;
    public String headPortraitUrl;
    public String headPortraitMd5;
    public String modifyDate;
}
