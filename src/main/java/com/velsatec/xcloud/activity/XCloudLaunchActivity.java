/*
 * Splash screen that waits 1500 ms and then opens the main tab activity. If the launching intent
 * carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, it finishes at once without showing anything. When the
 * delay ends, the main screen opens only while the application is in front, but the splash
 * finishes either way with a fade. onDestroy cancels the pending runnable so it cannot fire
 * afterward.
 */
package com.velsatec.xcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class XCloudLaunchActivity extends AllBaseActivity {

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            startXcloudMainTabActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int flag = getIntent().getFlags();
        // The bitwise test is nonzero only when the brought-to-front flag is set among the
        // intent's flags.
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_launch);
            MyLogger.logI("XCloud", "LaunchActivity onCreate");
            mHandler.postDelayed(mRunnable, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLogger.logI("XCloud", "LaunchActivity onDestroy");
        // Removing the callback before clearing the fields stops the delayed start from firing
        // after the splash is gone.
        mHandler.removeCallbacks(mRunnable);
        mRunnable = null;
        mHandler = null;
    }

    private void startXcloudMainTabActivity() {
        // When the app is not in front, no activity is started, yet the splash still finishes
        // below.
        if (Utils.isApplicationFront(this)) {
            Intent mIntent = new Intent();
            mIntent.setClass(this, XCloudMainTabActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
