package com.transsion.tudcui.listeners;

/**
 * Callbacks invoked by Listeners.logoutSuccess and logoutFail on the caller's thread.
 */
public interface LogoutListener {

    public abstract void onFail(int errorCode, String msg);

    public abstract void onSuccess();
}
