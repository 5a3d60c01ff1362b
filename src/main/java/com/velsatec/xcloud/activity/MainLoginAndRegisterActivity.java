/*
 * Shows the welcome layout with a transparent status bar, then immediately starts GDRPActivity and
 * finishes, so it is not left on the back stack.
 */
package com.velsatec.xcloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.Utils;

/**
 * Description:The Activity forwards to GDRPActivity
 *
 */

public class MainLoginAndRegisterActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Utils.setStatusbarTransparent(this);
        startActivity(new Intent(this, GDRPActivity.class));
        finish();
    }
}
