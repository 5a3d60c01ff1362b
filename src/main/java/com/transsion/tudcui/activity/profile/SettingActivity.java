/*
 * Settings screen offering password change, logout and back, plus a label showing the app's
 * version name. A click starts ChangePasswordActivity, logs out through TudcInternal and closes,
 * or just closes. onResume also closes the screen once TUDCSdkInnerManager reports no Tgt.
 */
package com.transsion.tudcui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.andexert.library.RippleView;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TudcInternal;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.utils.TudUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RippleView logoutButton;
    private RippleView backButton;
    private RippleView modifyPasswordButton;
    private TextView   versionText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_setting);
        modifyPasswordButton = (RippleView) findViewById(R.id.setting_modify_password);
        backButton = (RippleView) findViewById(R.id.setting_back_rv);
        logoutButton = (RippleView) findViewById(R.id.setting_logout);
        versionText = (TextView) findViewById(R.id.setting_current_version);
        modifyPasswordButton.setEnabled(true);
        modifyPasswordButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The label and the version are joined with a space: the localized version label first,
        // then the version name from TudUtils.
        versionText.setText(String.format("%s %s", getString(R.string.current_version), TudUtils.getAppVersionName(this)));
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_modify_password) {
            Intent intent = new Intent();
            intent.setClass(this, ChangePasswordActivity.class);
            startActivity(intent);
        }
        if (id == R.id.setting_logout) {
            // Logout runs before finish, so the screen closes only after TudcInternal.logout
            // returns.
            TudcInternal.logout();
            finish();
        }
        if(id == R.id.setting_back_rv){
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from ChangePasswordActivity, so if the manager no longer
        // reports a Tgt at that point, this screen closes too.
        if(!TUDCSdkInnerManager.getManager().isExistTgt()){
            finish();
        }
    }
}
