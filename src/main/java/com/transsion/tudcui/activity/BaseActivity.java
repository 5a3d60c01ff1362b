package com.transsion.tudcui.activity;

import android.app.Activity;

/**
 * Base of the account screens: a plain Activity, themed by their manifest entries.
 */
public class BaseActivity extends Activity {
}
