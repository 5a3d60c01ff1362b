package com.telnovel.tudcsdk.midcore.param;

/**
 * Login request holder; which fields get filled depends on type.
 */
public class TUDCLoginParam {
    public static final int FACEBOOK_TYPE = 1;
    public static final int TWITTER_TYPE = 3;
    public static final int GOOGLE_TYPE = 2;
    public int type;

    public String open_id;
    public String user_name;
    public String password;
    public String token;
    public String token_secret;

    public String api_key;
    public String api_secret;
    public String email;
    public int third_loginType;
    public String cc;
    public String phone;
    public String captcha;
    public boolean isChangeBind;

    /**
     * The password is also passed on as the token.
     */
    public TUDCLoginParam(int type, String user_name, String email, String password, String token_secret, String open_id, String api_key, String api_secret, String cc) {
        this(type, user_name, email, password, password, token_secret, open_id, api_key, api_secret, cc);
    }

    /**
     * Without an email; the password is also passed on as the token.
     */
    public TUDCLoginParam(int type, String user_name, String password, String token_secret, String open_id, String api_key, String api_secret, String cc) {
        this(type, user_name, null, password, password, token_secret, open_id, api_key, api_secret, cc);
    }

    /**
     * Fills the fields that belong to the given login type.
     * For types 5 and 1001 the password argument is the captcha.
     */
    public TUDCLoginParam(int type, String user_name, String email, String password, String token, String token_secret, String open_id, String api_key, String api_secret, String cc) {
        // Only type is stored for a value not listed below; every other field keeps its default.
        this.type = type;
        if (type == 1) {
            this.user_name = user_name;
            this.password = password;
        } else if (type == 3) {
            // Types 3, 5 and 1001 take the user_name argument as the phone number.
            this.phone = user_name;
            this.password = password;
            this.cc = cc;
        } else if (type == 2) {
            this.email = email;
            this.password = password;
        } else if (type == 5 || type == 1001) {
            this.phone = user_name;
            this.captcha = password;
            this.cc = cc;
        } else if (type == 7
                || type == 6
                || type == 8
                || type == 1003
                || type == 1002
                || type == 1004) {
            this.open_id = open_id;
            this.token = token;
            this.token_secret = token_secret;
            this.api_key = api_key;
            this.api_secret = api_secret;
            // For these types user_name is stored as the email, and the user_name field stays
            // unset.
            this.email = user_name;
        }
    }

    public TUDCLoginParam(int type, String user_name, String password, String third_loginId, String userId, String cc) {
        // Maps third_loginId to token_secret and userId to open_id; api_key and api_secret are
        // null.
        this(type, user_name, password, third_loginId, userId, null, null, cc);
    }

    public TUDCLoginParam(int type, String phone_or_email, String password, String cc) {
        // phone_or_email is passed as both user_name and email; every argument other than
        // phone_or_email, password and cc is passed as an empty string.
        this(type, phone_or_email, phone_or_email, password, "", "", "", "", "", cc);
    }

    /**
     * Leaves type at 0 and every field unset.
     */
    public TUDCLoginParam() {
        super();
    }
}
