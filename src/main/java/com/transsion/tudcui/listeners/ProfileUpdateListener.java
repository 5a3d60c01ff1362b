package com.transsion.tudcui.listeners;

/**
 * Callbacks invoked by Listeners.profileUpdateSuccess and profileUpdateFail on the caller's thread.
 */
public interface ProfileUpdateListener {

    public abstract void onFail(int errorCode, String msg);

    public abstract void onSuccess();
}
