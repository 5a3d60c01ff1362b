/*
 * Broadcast receiver that switches the ad SDK's debug mode from an intent. It reads the boolean
 * isDebug extra (false when absent), passes it to TAdManager.setDebug and shows a short toast with
 * the value applied.
 */
package com.zero.iad.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zero.iad.core.config.TAdManager;

public class AdZeroReceiver extends BroadcastReceiver {

    private final String debugExtraKey = "isDebug";
    private final String TAG = "AdZeroReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            boolean isDebug = intent.getBooleanExtra(debugExtraKey, false);
            TAdManager.setDebug(isDebug);
            Toast.makeText(context, "ad sdk debug is " + isDebug, Toast.LENGTH_SHORT).show();
        }
    }
}
