/*
 * Callback pair that receives a profile sync's failure code and message, or its success.
 */
package com.transsion.tudcui.listeners;

public interface ProfileSyncListener {

    public abstract void onFail(int errorCode, String msg);

    public abstract void onSuccess();
}
