/*
 * Phone number entry step of registration. The activity reads reg_type and third_param from its
 * intent, builds a PhoneCheckPresenter with them, and on Next sends the trimmed number and country
 * code to requestSmsCode. The presenter answers through the PhoneView callbacks: gotoSmsCode opens
 * the code screen, gotoThirdLogin picks a target by regType, and setLoginFlag marks the number so
 * that the flag travels on. Any edit of the number clears the flag again, so it only holds for the
 * number it was set for.
 */
package com.transsion.tudcthird.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.widget.PhoneNumFormatTextWatcher;
import com.telnovel.tudcsdk.utils.KeyboadUtils;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcthird.base.BaseActivity;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcthird.ui.activity.register.ThirdLoginConfirmDemo;
import com.transsion.tudcui.R;

/**
 * 注册 输入手机号界面
 */
public class RegisterPhoneActivityZ extends BaseActivity implements View.OnClickListener, RegisterPhoneContract.PhoneView {

    private TextView countryCodeView;
    private EditText phoneInput;
    private View clearButton;
    private TextView nextButton;
    /**
     * Set by setLoginFlag and cleared on every text change; passed to the SMS code screen as
     * is_login.
     */
    private boolean isLogin;

    private RegisterPhoneContract.PhonePresenter presenter;
    private ThirdPartParam thirdParam;
    /**
     * 注册类型
     */
    private int regType = 0;

    @Override
    public final int getLayoutId() {
        return  R.layout.activity_register_phone;
    }

    @Override
    public final void initView() {
        findViewById(R.id.sms_back_button_demo).setOnClickListener(this);
        findViewById(R.id.llCountry_demo).setOnClickListener(this);
        findViewById(R.id.tvCountry_demo);
        countryCodeView = (TextView)findViewById(R.id.tvCountryCode_demo);
        phoneInput = (EditText) findViewById(R.id.tvphoneNumber_demo);
        // The field is cleared before the watcher is registered, so this does not run the watcher
        // while the buttons below are still unset.
        phoneInput.setText("");
        phoneInput.addTextChangedListener(new PhoneNumFormatTextWatcher(phoneInput) {

            @Override
            public final void afterTextChanged(Editable editable) {
                if (editable != null) {
                    isLogin = false;
                    // Next is enabled from six characters on: 5 characters keep it disabled and
                    // grey, 6 enable it with white text.
                    boolean isEnable = editable.toString().length() >= 6;


                    nextButton.setEnabled(isEnable);

                    if (isEnable) {
                        nextButton.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    } else {
                        nextButton.setTextColor(getResources().getColor(R.color.color_333333));
                    }


                    if (editable.toString().length() == 0) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

            }
        });


        // The watcher uses these buttons, so they must be found before the first user edit reaches
        // it.
        clearButton = findViewById(R.id.phone_cancel_demo);
        clearButton.setOnClickListener(this);
        nextButton = (TextView)findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);

    }

    @Override
    public final void initData() {

        Intent data=getIntent();
        if (data!=null){
            Bundle bundle=data.getExtras();
            if (bundle!=null){
                // A missing reg_type falls back to 0, the value gotoThirdLogin treats as an
                // already registered number.
                regType=bundle.getInt("reg_type",0);
                thirdParam=(ThirdPartParam) bundle.getSerializable("third_param");
            }
        }

        // The presenter is created after regType is read, so it sees the value from the intent.
        presenter = new PhoneCheckPresenter(this,regType);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sms_back_button_demo) {
            finish();
        } else if (id == R.id.phone_cancel_demo) {
            phoneInput.setText("");
        } else if (id == R.id.sms_next_demo) {
            if (!NetWorkUtil.isAvailable(RegisterPhoneActivityZ.this)) {
                ToastUtil.showToast(RegisterPhoneActivityZ.this, R.string.network_unavailable);
                return;
            }
            // substring(1) drops the first character of the shown country code, e.g. "+86" becomes
            // "86"; the view text must not be empty.
            presenter.requestSmsCode(phoneInput.getText().toString().trim(),countryCodeView.getText().toString().substring(1));
        }
    }

    @Override
    public final void gotoThirdLogin() {
        // There are three outcomes: regType 0 sends the number to the login screen, regType 1 does
        // nothing here, and any other value opens the third-party confirmation with third_param,
        // the number and reg_type.
        if (regType==0){
            //手机号已经注册则直接跳转登录界面
            ToastUtil.showToast(RegisterPhoneActivityZ.this,"手机号已经注册");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("phone_number",phoneInput.getText().toString());
            intent.putExtras(bundle);
            intent.setClass(RegisterPhoneActivityZ.this, LoginThirdActivity.class);
            // If the login screen is already in the task, the screens above it, this one included,
            // are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if (regType!=1){
            //跳转三方登录确认界面
            KeyboadUtils.closeSoftKeyBoard(phoneInput);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("third_param",thirdParam);
            // The untrimmed field text is passed on here, unlike the trimmed value sent to
            // requestSmsCode.
            bundle.putString("phone_number",phoneInput.getText().toString());
            bundle.putInt("reg_type",regType);
            intent.putExtras(bundle);
            intent.setClass(RegisterPhoneActivityZ.this, ThirdLoginConfirmDemo.class);
            startActivity(intent);
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void gotoSmsCode() {
        //跳转输入验证码界面
        Intent intent = new Intent(RegisterPhoneActivityZ.this, RegisterPhoneSmsCodeActivityZ.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("third_param",thirdParam);
        bundle.putInt("reg_type",regType);
        // These extras use the same keys that the SMS code screen reads in its initData.
        bundle.putString("phone_number",phoneInput.getText().toString());
        bundle.putBoolean("is_login",isLogin);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public final void showToast(String message) {
        ToastUtil.showToast(RegisterPhoneActivityZ.this,message);
    }

    @Override
    public final void setLoginFlag() {
        // Stays true only until the next edit of the number, since afterTextChanged resets it.
        isLogin=true;
    }
}
