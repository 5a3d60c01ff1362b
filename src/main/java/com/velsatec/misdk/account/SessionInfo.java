package com.velsatec.misdk.account;

/**
 * Server session; when mSessionId is set it is sent as the Cookie header.
 */
public class SessionInfo {
    public String mSessionId;

    public SessionInfo() {
    }
}
