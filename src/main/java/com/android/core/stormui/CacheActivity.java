/*
 * Invisible trampoline activity. It initialises CoreUtil and sends the launching intent, with all
 * its extras, to CacheService. Debug logging is set from the boolean "log" extra.
 */
package com.android.core.stormui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.core.stormui.log.CS;
import com.transsion.core.CoreUtil;

public class CacheActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreUtil.init(this);
        
        final Intent intent = getIntent();
        if (null != intent) {
            intent.setClass(this, CacheService.class);
            CS.setDebug(intent.getBooleanExtra("log", false));
            startService(intent);
        }
        // Runs whether or not an intent was present, so the activity never stays on screen.
        finish();
    }
}
