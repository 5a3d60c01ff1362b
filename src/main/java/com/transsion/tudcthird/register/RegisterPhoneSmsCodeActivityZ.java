/*
 * SMS code step between phone entry and password setting. initData reads reg_type, third_param,
 * is_login and phone_number, shows the number, builds a RegisterPresenterImpl and starts a 60
 * second resend countdown. Typing six digits may verify the code at once. Next chooses between
 * third-party login, binding and plain verification by regType and isLogin. The presenter answers
 * through View2: onCodeVerified opens the password screen, onSuccess returns to login, onCodeSent
 * restarts the countdown, and showMessage shows a toast.
 */
package com.transsion.tudcthird.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.internal.bean.TudcBindParam;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.CountDownTimerUtils;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcthird.base.BaseActivity;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcui.R;

public class RegisterPhoneSmsCodeActivityZ extends BaseActivity implements  View.OnClickListener,RegisterContract.View2{

    private TextView nextButton;
    private TextView countryCodeView;
    private TextView phoneView;
    private EditText codeInput;
    private TextView timeView;

    /**
     * Drives timeView; it is restarted by initData and onCodeSent and stopped in onDestroy.
     */
    CountDownTimerUtils countDownTimer;
    RegisterContract.Presenter presenter;

    /**
     * Copied from is_login; with regType 1 it selects third-party login on Next, and with any
     * nonzero regType it suppresses auto-verify.
     */
    private boolean isLogin;
    private int regType;
    private ThirdPartParam thirdParam;
    private String phone;



    @Override
    public final int getLayoutId() {
        return  R.layout.activity_register_phone_sms_code;
    }

    @Override
    public final void initView() {
        findViewById(R.id.sms_back_button_demo).setOnClickListener(this);
        nextButton = (TextView)findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);

        countryCodeView = (TextView)findViewById(R.id.tvidentifyingCountryCode_demo);
        phoneView = (TextView) findViewById(R.id.tvidentifyingphoneNumber_demo);
        codeInput = (EditText) findViewById(R.id.tvidentifyingcode_demo);
        codeInput.setText("");
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Creates the presenter if an edit arrives before initData has set it.
                if (presenter == null) {
                    presenter = new RegisterPresenterImpl(RegisterPhoneSmsCodeActivityZ.this,  regType);
                }

                if (s != null) {

                    // Next is enabled from six characters: 5 keep it disabled and grey, 6 or more
                    // enable it.
                    boolean isEnable = s.toString().length() >= 6;

                    nextButton.setEnabled(isEnable);
                    if (isEnable) {
                        nextButton.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    } else {
                        nextButton.setTextColor(getResources().getColor(R.color.color_333333));
                    }

                }

                // Exactly six characters trigger verification without pressing Next; with no
                // network it returns silently, unlike the button, which shows a toast.
                if (s.toString().length() == 6) {
                    if (!NetWorkUtil.isAvailable(RegisterPhoneSmsCodeActivityZ.this)) {
                        return;
                    }

                    // Auto-verify runs for regType 0 or whenever isLogin is false; any nonzero
                    // regType with isLogin true waits for Next instead.
                    if (regType == 0 || !isLogin) {
                        //校验验证码
                        presenter.verifyRegisterSmsCode(phoneView.getText().toString(), countryCodeView.getText().toString().substring(1), codeInput.getText().toString());
                    }
                }
            }
        });
        timeView = (TextView)findViewById(R.id.tvTime_demo);
        timeView.setOnClickListener(this);
    }

    @Override
    public final void initData() {

        Intent data=getIntent();
        if (data!=null){
            Bundle bundle=data.getExtras();
            if (bundle!=null){
                // getInt and getBoolean default to 0 and false when the keys are missing.
                regType=bundle.getInt("reg_type");
                thirdParam=(ThirdPartParam) bundle.getSerializable("third_param");
                isLogin=bundle.getBoolean("is_login");
                phone=bundle.getString("phone_number");
                // phone is the number used for resending, while verification reads this shown
                // text.
                phoneView.setText(phone);

            }
        }

        presenter = new RegisterPresenterImpl(this, regType);
        if (countDownTimer == null) {
            // 60 000 ms in total with 1 000 ms steps, which gives 60 ticks.
            countDownTimer = new CountDownTimerUtils(this, timeView, 60 * 1000L, 1000L);
        } else {
            // An existing timer is cancelled and its finish step run before start, the same
            // sequence onCodeSent uses.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates timeView after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sms_back_button_demo) {
            finish();
        } else if (id == R.id.tvTime_demo) {
            if (!NetWorkUtil.isAvailable(RegisterPhoneSmsCodeActivityZ.this)) {
                ToastUtil.showToast(RegisterPhoneSmsCodeActivityZ.this, R.string.network_unavailable);
                return;
            }
            // Resends using phone from the extras and passes isLogin along; the country code loses
            // its first character, e.g. "+86" becomes "86".
            presenter.requestSmsCodeForType(phone,countryCodeView.getText().toString().substring(1),isLogin);
        } else if (id == R.id.sms_next_demo) {
            if (!NetWorkUtil.isAvailable(RegisterPhoneSmsCodeActivityZ.this)) {
                ToastUtil.showToast(RegisterPhoneSmsCodeActivityZ.this, R.string.network_unavailable);
                return;
            }
            // regType 1 with isLogin and a third_param logs in with the third-party credentials;
            // regType 1 without them falls through to plain verification.
            if (regType == 1 && isLogin && thirdParam!=null) {
                //三方登录
                TUDCLoginParam params = new TUDCLoginParam(5, phoneView.getText().toString(),thirdParam.gmail,codeInput.getText().toString(),
                        thirdParam.token,thirdParam.token_secret,thirdParam.open_id,thirdParam.api_key,thirdParam.api_secret,countryCodeView.getText().toString().substring(1));
                //添加第三方登录的参数
                params.third_loginType=thirdParam.type;
                // third_loginType is set from thirdParam.type here, and the other fields are
                // assigned again from the same thirdParam values given to the constructor.
                params.email=thirdParam.gmail;
                params.api_key=thirdParam.api_key;
                params.api_secret=thirdParam.api_secret;
                params.open_id=thirdParam.open_id;
                params.token=thirdParam.token;
                params.token_secret=thirdParam.token_secret;
                presenter.loginThirdParty(params);
            } else if(regType==2) {
                // regType 2 sends the number, the typed code and the country code to
                // bindThirdParty.
                TudcBindParam tudcBindParam=new TudcBindParam(phoneView.getText().toString(),codeInput.getText().toString(),countryCodeView.getText().toString().substring(1),1001);
                presenter.bindThirdParty(tudcBindParam);
            }else{
                //校验验证码
                presenter.verifyRegisterSmsCode(phoneView.getText().toString().trim(), countryCodeView.getText().toString().substring(1), codeInput.getText().toString());
            }
        }
    }



    @Override
    public final void onSuccess() {
        // On success the task returns to the login screen: CLEAR_TOP removes the screens above an
        // existing login activity, and finish closes this one.
        Intent intent = new Intent(RegisterPhoneSmsCodeActivityZ.this, LoginThirdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCodeVerified() {
        //跳转到设置密码界面
        Intent intent = new Intent(RegisterPhoneSmsCodeActivityZ.this, RegisterPhonePasswordActivityZ.class);
        Bundle bundle = new Bundle();
        // These keys match what the password screen reads, and captcha carries the typed code;
        // this screen is not finished, so back returns here.
        bundle.putSerializable("third_param",thirdParam);
        bundle.putInt("reg_type",regType);
        bundle.putString("phone_number",phoneView.getText().toString());
        bundle.putString("captcha",codeInput.getText().toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public final void showMessage(String message) {
        ToastUtil.showToast(RegisterPhoneSmsCodeActivityZ.this,message);
    }

    @Override
    public final void onCodeSent() {
        // A new code was sent, so the countdown restarts from 60 seconds.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimerUtils(this, timeView, 60 * 1000L, 1000L);
        } else {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        countDownTimer.start();
    }

    @Override
    public final Context getContext() {
        return this;
    }

}
