package com.velsatec.misdk.account;

/**
 * The signed-in account as the account provider stores it (one row, _id 1).
 */
public class UserCredential {
    public String mUserId;
    public String mToken;
    public String mName;
    public String mEmail;
    public String mRegisterTime;
    public String mLastVisit;
    public String mMemberId;
    public int mUserType;
    public int mUserStatus;

    public UserCredential() {
    }
}
