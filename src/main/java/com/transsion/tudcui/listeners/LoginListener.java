package com.transsion.tudcui.listeners;

/**
 * Callbacks invoked by Listeners.loginSuccess and loginFail on the caller's thread.
 */
public interface LoginListener {

    public abstract void onFail(int errorCode, String msg);

    public abstract void onSuccess(long openId, String token);
}
