/*
 * Shows the signed-in account screen with entries for changing the password, changing or binding a
 * phone, and logging out. On start it asks the SDK whether the account has a bound phone and reads
 * a saved third-party parameter from preferences. Either a bound phone or the absence of that
 * parameter reveals the change-password entry. Binding opens phone registration or password
 * validation and rechecks the binding when that screen returns. Logout clears the saved parameter,
 * asks the SDK to log out and opens the login screen.
 */
package com.transsion.tudcthird.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.json.Tson;
import com.transsion.tudcthird.cache.PreferenceCache;
import com.transsion.tudcthird.ui.activity.changephone.ValidatePasswordActivity;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcthird.ui.activity.register.RegisterPhoneActivity;
import com.transsion.tudcui.R;

public class MeActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = MeActivity.class.getSimpleName();
    private ThirdPartParam thirdPartParam;
    private PreferenceCache preferenceCache;
    private View headView;
    private RelativeLayout logoutButton;
    private RelativeLayout changePasswordButton;
    private View changePhoneLayout;
    private String loginResult;
    private RelativeLayout bindPhoneLayout;
    private TextView phoneNumberText;
    private TextView bindPhoneIdText;

    /**
     * Tags results from either bind-phone screen so onActivityResult knows to refresh the binding.
     */
    private final int BIND_PHONE_REQUEST_CODE = 10011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        headView = findViewById(R.id.profile_head);
        headView.setOnClickListener(this);
        logoutButton = (RelativeLayout) findViewById(R.id.btn_logout);
        changePasswordButton = (RelativeLayout) findViewById(R.id.btn_changepassword);
        // Hidden until checkBindPhone reports a bound phone or no third-party parameter is found.
        // Both paths only ever show it, so it does not matter which finishes first.
        changePasswordButton.setVisibility(View.GONE);
        changePhoneLayout = findViewById(R.id.rl_changephone);
        changePhoneLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);

        bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bindphone);
        bindPhoneLayout.setOnClickListener(this);

        phoneNumberText = (TextView) findViewById(R.id.text_phonenumber);
        bindPhoneIdText = (TextView) findViewById(R.id.bindphone_id);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                loginResult = bundle.getString("loginresult");
            }
        }
        checkBindPhone();
        // The parameter is stored as JSON under the same key in the "thirdpartparam" preference
        // file. Tson turns it back into a ThirdPartParam, and an empty or missing value leaves the
        // field null.
        preferenceCache = PreferenceCache.getInstance(getApplicationContext(), "thirdpartparam");
        String paramSave = preferenceCache.getString("thirdpartparam");
        if (!TextUtils.isEmpty(paramSave)) {
            thirdPartParam = Tson.fromJson(paramSave, ThirdPartParam.class);
        }
        if (thirdPartParam == null && changePasswordButton.getVisibility() != View.VISIBLE) {
            changePasswordButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_changepassword) {
            Intent intent = new Intent();
            // Type 1 makes ChangerPasswordActivity ask for the stored phone, or go straight to the
            // password step when the profile has neither phone nor email.
            intent.putExtra("password_type", 1);
            intent.setClass(this, ChangerPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.rl_changephone) {
            startActivity(new Intent(this, ValidatePasswordActivity.class));
        } else if (id == R.id.btn_logout) {
            // The saved parameter is removed and committed first, so a later start of this screen
            // no longer finds it.
            if (preferenceCache != null) {
                preferenceCache.remove("thirdpartparam");
                preferenceCache.commit();
            }
            // The logout listener ignores both outcomes, and the login screen opens right away
            // without waiting for the SDK's answer.
            TUDCSdkInnerManager.getManager().logOut(new TudcInnerListener.OnLogoutTudcListener() {
                @Override
                public void onLogoutSuccess() {
                }

                @Override
                public void onLogoutFail(int i, String errorMsg) {
                }
            });
            startActivity(new Intent(this, LoginThirdActivity.class));
            finish();
        } else if (R.id.rl_bindphone == id) {
            // Acts only while no phone number is shown. A third-party account goes to phone
            // registration with reg_type 2, its parameter and its gmail address; any other account
            // validates its password first.
            if (TextUtils.isEmpty(phoneNumberText.getText())) {
                if (thirdPartParam != null) {
                    Intent intent = new Intent();
                    intent.putExtra("reg_type", 2);
                    intent.putExtra("third_param", thirdPartParam);
                    intent.putExtra("gmail_address", thirdPartParam.gmail);
                    intent.setClass(this, RegisterPhoneActivity.class);
                    startActivityForResult(intent, BIND_PHONE_REQUEST_CODE);
                } else {
                    startActivityForResult(new Intent(this, ValidatePasswordActivity.class), BIND_PHONE_REQUEST_CODE);
                }
            }
        }
    }

    private void checkBindPhone() {
        // For a bound account with both phone and country code present, shows them as "+" + code +
        // number (code 86 and number 12345 give "+8612345"), relabels the row as bound and reveals
        // change password. Errors are only logged.
        TUDCSdkInnerManager.getManager().checkThirdAccountIsBindPhone(new TudcInnerListener.ThirdPartyRelatedPhoneNumberListener() {
            @Override
            public void onThirdPartyRelatedPhoneNumberCompleled(boolean isAccountBindPhone, final String phoneNumber, final String countryCode) {
                if (isAccountBindPhone) {
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(countryCode)) {
                        LogUtils.i(TAG, "---------onThirdPartyRelatedPhoneNumberCompleled--------" + countryCode + phoneNumber);
                        phoneNumberText.setText("+" + countryCode + phoneNumber);
                        bindPhoneIdText.setText(getResources().getString(R.string.binded_phone));
                        if (changePasswordButton.getVisibility() != View.VISIBLE) {
                            changePasswordButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onThirdPartyRelatedPhoneNumberError(int errCode, final String errorMsg) {
                LogUtils.e(TAG, "-----onThirdPartyRelatedPhoneNumberError------code==" + errCode + "--errMsg===" + errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the bind flows, including a cancel, triggers a fresh binding check,
        // since resultCode is not looked at.
        if (BIND_PHONE_REQUEST_CODE == requestCode) {
            checkBindPhone();
        }
    }
}
