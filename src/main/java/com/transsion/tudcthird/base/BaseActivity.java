/*
 * Gives screens a fixed onCreate sequence: inflate getLayoutId, read the launch intent's extras,
 * then call initView and initData, so both can look up views.
 */
package com.transsion.tudcthird.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    public Bundle extras;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        extras = getIntent().getExtras();

        //view点击监听
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

}
