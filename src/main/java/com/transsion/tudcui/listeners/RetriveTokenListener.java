package com.transsion.tudcui.listeners;

/**
 * Result of exchanging a service ticket for the open id and token of the account.
 */
public interface RetriveTokenListener {

    public abstract void onFail(int errorCode, String msg);

    public abstract void onSuccess(long openId, String token);
}
