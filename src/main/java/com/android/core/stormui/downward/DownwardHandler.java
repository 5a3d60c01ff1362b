/*
 * Hides the NativeAdWindow given to its constructor when a message with what 1001 arrives; any
 * other message is only logged.
 */
package com.android.core.stormui.downward;

import android.os.Handler;
import android.os.Message;

import com.android.core.stormui.log.CS;
import com.android.core.stormui.native_ad.window.NativeAdWindow;

public class DownwardHandler extends Handler {
    private final String tag="DownwardHandler";
    private NativeAdWindow adHolder;
    /**
     * The no-argument super constructor binds to the calling thread's Looper, so it must run on a
     * thread that has one.
     */
    public DownwardHandler(NativeAdWindow adHolder){
        super();
        this.adHolder=adHolder;
    }
    @Override
    public void dispatchMessage(final Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what){
            case 1001:
                if(adHolder!=null){
                    adHolder.hide();
                    CS.Log().d(tag,"win going to be hide ");
                }
                break;
            default:
                CS.Log().d(tag,"do nothing");
                break;
        }
    }
}
