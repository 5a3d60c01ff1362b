/*
 * Verifies the SMS code for the number passed in. Depending on reg_type and is_login, it logs in a
 * third-party account, binds it to the phone, or checks a registration code and moves on to
 * RegisterPhoneSetPassword. A 60-second countdown on timeButton starts in onCreate, restarts after
 * each successful resend and is stopped in onDestroy. The code field gates the next button and, in
 * the registration cases, starts the check by itself once six characters are typed. Login and bind
 * successes return to LoginThirdActivity, and the error callbacks show toasts.
 */
package com.transsion.tudcthird.ui.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.internal.bean.TudcBindParam;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.CountDownTimerUtils;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcui.R;

public class RegisterPhoneSmsCodeActivity extends AppCompatActivity implements View.OnClickListener, TudcInnerListener.GetTudcSMSCodeListener, TudcInnerListener.OnThirdAccountBindToPhoneListener, TudcInnerListener.TudcCheckVerifyCodeListener {
    /**
     * Drives the resend countdown on timeButton. It is created on the first start and cancelled
     * and reused on later restarts.
     */
    CountDownTimerUtils countDownTimer;

    private View backButton;
    private TextView nextButton;
    private EditText codeInput;

    /**
     * phoneNumber shows the number from the extras. countryCode keeps the text the layout gives it
     * and is only read here, with its first character dropped.
     */
    private TextView countryCode, phoneNumber, timeButton;

    private int regType;
    private ThirdPartParam thirdPartParam;
    /**
     * From the is_login extra. It decides which code the resend button requests and whether typing
     * six characters auto-submits.
     */
    private boolean isLogin;
    /**
     * Raw number from the extras, used for resends; the verify calls read the displayed TextView
     * instead.
     */
    private String phoneNumber2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_sms_code);
        backButton = findViewById(R.id.sms_back_button_demo);
        backButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);

        countryCode = (TextView) findViewById(R.id.tvidentifyingCountryCode_demo);
        phoneNumber = (TextView) findViewById(R.id.tvidentifyingphoneNumber_demo);
        codeInput = (EditText) findViewById(R.id.tvidentifyingcode_demo);
        codeInput.setText("");
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                                                int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before,
                                            int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (s != null) {
                    int smsCodeLength = s.toString().length();
                    // Next is enabled from six characters on.
                    boolean isLegal = smsCodeLength >= 6;
                    nextButton.setEnabled(isLegal);
                    if (isLegal) {
                        nextButton.setTextColor(getResources().getColor(
                                R.color.color_FFFFFF));
                    } else {
                        nextButton.setTextColor(getResources().getColor(
                                R.color.color_333333));
                    }
                }

                // 如果快速登录界面发送的验证码/或者绑定第三方帐号界面发送的验证码 数字已经够了,就不需要请求网络
                if (s.toString().length() == 6) {
                    // Exactly six characters with network up auto-submits the registration check
                    // when regType is 0 or isLogin is false. Login and bind codes wait for the
                    // next button, and a seventh character does not trigger the check again.
                    if (NetWorkUtil.isAvailable(RegisterPhoneSmsCodeActivity.this)) {
                        if (regType == 0 || !isLogin) {
                            // 发送网络请求,检测验证码是否合理 普通注册
                            TUDCSdkInnerManager.getManager().checkSmscodeForRegisterIsLegal(phoneNumber.getText().toString(), countryCode.getText().toString().substring(1), codeInput.getText().toString(), RegisterPhoneSmsCodeActivity.this);
                        }
                    }
                }
            }
        });
        timeButton = (TextView) findViewById(R.id.tvTime_demo);
        timeButton.setOnClickListener(this);

        // 获取传递的值
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                regType = bundle.getInt("reg_type");
                thirdPartParam = (ThirdPartParam) bundle.getSerializable("third_param");
                isLogin = bundle.getBoolean("is_login");
                phoneNumber2 = bundle.getString("phone_number");
                phoneNumber.setText(phoneNumber2);
            }
        }

        //开始60秒计时 - 获取验证码
        if (countDownTimer == null) {
            // 60000 ms in total with a 1000 ms tick, so 60 one-second steps.
            countDownTimer = new CountDownTimerUtils(this, timeButton, 60000L, 1000L);
        } else {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates timeButton after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.sms_back_button_demo) {
            finish();
        } else if (vId == R.id.tvTime_demo) {
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(this, R.string.network_unavailable);
            } else {
                // For a resend with isLogin, regType 1 requests a login code and 2 a bind code,
                // while other values send nothing. Without isLogin a register code is requested.
                // Success restarts the countdown in onGetTudcSMSCodeSuccess.
                if (isLogin) {
                    // 重新获取快速登录时的验证码
                    if (regType == 1) {
                        TUDCSdkInnerManager.getManager().getSmscodeForLogin(phoneNumber2, countryCode.getText().toString().substring(1), this);
                    } else if (regType == 2) {
                        TUDCSdkInnerManager.getManager().getSmscodeForBind(phoneNumber2, countryCode.getText().toString().substring(1), this);
                    }
                } else {
                    // 重新获取注册时的验证码
                    TUDCSdkInnerManager.getManager().getSmscodeForRegister(phoneNumber2, countryCode.getText().toString().substring(1), this);
                }
            }
        } else if (vId == R.id.sms_next_demo) {
            // On next, third-party login needs regType 1, isLogin and non-null third-party data.
            // regType 2 binds the phone, and every other case checks the code as a registration
            // code, so regType 1 without isLogin reaches the set-password screen and
            // registerByThirdPard.
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(this, R.string.network_unavailable);
            } else {
                // 快速登录验证验证码
                if (regType == 1 && isLogin && thirdPartParam != null) {
                    // The constructor already receives the third-party fields. The assignments
                    // below set them again and add third_loginType from the same data.
                    TUDCLoginParam tudcLoginParam = new TUDCLoginParam(5, phoneNumber.getText().toString(), thirdPartParam.gmail, codeInput.getText().toString(), thirdPartParam.token, thirdPartParam.token_secret, thirdPartParam.open_id, thirdPartParam.api_key, thirdPartParam.api_secret, countryCode.getText().toString().substring(1));
                    tudcLoginParam.third_loginType = thirdPartParam.type;
                    tudcLoginParam.email = thirdPartParam.gmail;
                    tudcLoginParam.api_key = thirdPartParam.api_key;
                    tudcLoginParam.api_secret = thirdPartParam.api_secret;
                    tudcLoginParam.open_id = thirdPartParam.open_id;
                    tudcLoginParam.token = thirdPartParam.token;
                    tudcLoginParam.token_secret = thirdPartParam.token_secret;
                    TUDCSdkInnerManager.getManager().ThirdPardloginVerifyPhoneBySmscode(tudcLoginParam, new TudcInnerListener.TudcLoginListener() {
                        @Override
                        public void onTudcLoginSuccess(String tudcId, String authorization, String sessionTicket) {
                            ToastUtil.showToast(RegisterPhoneSmsCodeActivity.this, "第三方帐号(google,twitter,facebook)登录成功");
                            Intent intent = new Intent(RegisterPhoneSmsCodeActivity.this, LoginThirdActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onTudcLoginError(int repCode, String repMessage) {
                            if (repCode != 4096) {
                                if (!TextUtils.isEmpty(repMessage)) {
                                    ToastUtil.showToast(RegisterPhoneSmsCodeActivity.this, repMessage);
                                }
                            } else {
                                ToastUtil.showToast(RegisterPhoneSmsCodeActivity.this, R.string.network_unavailable);
                            }
                        }
                    });
                } else if (regType == 2) {
                    // 绑定第三方帐号到TUDC服务器
                    TudcBindParam tudcBindParam = new TudcBindParam(phoneNumber.getText().toString(), codeInput.getText().toString(), countryCode.getText().toString().substring(1), 1001);
                    // Bind sends the displayed number, the typed code, the country code without
                    // its first character and the fixed value 1001.
                    TUDCSdkInnerManager.getManager().thirdAccountbindPhoneToTUDC(tudcBindParam, this);
                } else {
                    // 校验注册验证码
                    TUDCSdkInnerManager.getManager().checkSmscodeForRegisterIsLegal(phoneNumber.getText().toString().trim(), countryCode.getText().toString().substring(1), codeInput.getText().toString(), this);
                }
            }
        }
    }

    /**
     * Passes the number and the verified code as captcha, together with reg_type and third-party
     * data, to RegisterPhoneSetPassword. This screen is not finished, so back returns to it.
     */
    @Override
    public void onCheckVerifyCodeSuccess() {
        // 输入验证码后,跳转到设置密码界面
        Intent sendIntent = new Intent(RegisterPhoneSmsCodeActivity.this, RegisterPhoneSetPassword.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("third_param", thirdPartParam);
        bundle.putInt("reg_type", regType);
        bundle.putString("phone_number", phoneNumber.getText().toString());
        bundle.putString("captcha", codeInput.getText().toString());
        sendIntent.putExtras(bundle);
        startActivity(sendIntent);
    }

    /**
     * Code 4096 gives the network toast, and other codes show only a non-empty message. The other
     * error callbacks here follow the same rule.
     */
    @Override
    public void onCheckVerifyCodeError(int repCode, String repMessage) {
        if (repCode != 4096) {
            if (!TextUtils.isEmpty(repMessage)) {
                ToastUtil.showToast(this, repMessage);
            }
        } else {
            ToastUtil.showToast(this, R.string.network_unavailable);
        }
    }

    /**
     * A successful resend restarts the countdown from 60 seconds, cancelling and finishing the
     * running one first.
     */
    @Override
    public void onGetTudcSMSCodeSuccess() {
        // 获取验证码成功
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimerUtils(this, timeButton, 60000L, 1000L);
        } else {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        countDownTimer.start();
    }

    @Override
    public void onGetTudcSMSCodeError(int repCode, String repMessage) {
        if (repCode != 4096) {
            if (!TextUtils.isEmpty(repMessage)) {
                ToastUtil.showToast(this, repMessage);
            }
        } else {
            ToastUtil.showToast(this, R.string.network_unavailable);
        }
    }

    /**
     * On bind success it clears back to LoginThirdActivity with FLAG_ACTIVITY_CLEAR_TOP and closes
     * this screen.
     */
    @Override
    public void onThirdAccountBindToPhoneSuccess(String tudcId, String authorization, String sessionTicket) {
        ToastUtil.showToast(this, "绑定成功");
        // 跳转到登录界面
        Intent intent = new Intent(this, LoginThirdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onThirdAccountBindToPhoneError(int repCode, String repMessage) {
        if (repCode != 4096) {
            if (!TextUtils.isEmpty(repMessage)) {
                ToastUtil.showToast(this, repMessage);
            }
        } else {
            ToastUtil.showToast(this, R.string.network_unavailable);
        }
    }
}
