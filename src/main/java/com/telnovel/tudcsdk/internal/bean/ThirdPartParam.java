package com.telnovel.tudcsdk.internal.bean;

import java.io.Serializable;

/**
 * A third-party sign-in (type: TUDCLoginParam.FACEBOOK_TYPE, GOOGLE_TYPE or TWITTER_TYPE) carried
 * from the login screen to registration and binding.
 */
public class ThirdPartParam implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type;
    public String open_id;
    public String token;
    public String token_secret;
    public String gmail;
    public String api_key;
    public String api_secret;
}
