/*
 * Activity base whose onCreate runs standard setup, then makes the status bar transparent through
 * Utils.
 */
package com.velsatec.xcloud.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velsatec.xcloud.datatransfer.utils.Utils;

public class AllBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusbarTransparent(this);
    }

}
