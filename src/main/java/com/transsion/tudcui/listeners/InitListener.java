package com.transsion.tudcui.listeners;

/**
 * Callback invoked by Listeners.initFinish once the TUDC service is connected.
 */
public interface InitListener {

    public abstract void onfinish();
}
