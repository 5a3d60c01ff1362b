// Stand-in for Google Play services (play-services-base): a call's status code.
package com.google.android.gms.common.api;

public class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_CANCELLED = 12501;
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
