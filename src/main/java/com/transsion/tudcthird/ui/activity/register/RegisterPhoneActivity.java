/*
 * Collects a phone number, asks the SDK manager whether it is already registered, and picks the
 * next step from that answer and the incoming reg_type extra. An unregistered number gets a
 * register or bind SMS code. A registered number either goes to LoginThirdActivity, gets a login
 * SMS code, or goes to ThirdLoginConfirmDemo. Each successful code request returns through
 * onGetTudcSMSCodeSuccess, which forwards reg_type, third_param, the number and the isLogin flag
 * to RegisterPhoneSmsCodeActivity. The text watcher, the check callbacks and that forwarding step
 * all share isLogin, so it must be set before a code request starts.
 */
package com.transsion.tudcthird.ui.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.login.widget.PhoneNumFormatTextWatcher;
import com.telnovel.tudcsdk.utils.KeyboadUtils;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcui.R;

public class RegisterPhoneActivity extends Activity implements View.OnClickListener, TudcInnerListener.GetTudcSMSCodeListener {

    /**
     * Flow selector read from the reg_type extra, defaulting to 0 when absent. The check callbacks
     * branch on 0, on 1, and on 2 or any other value.
     */
    private int regType = 0;
    /**
     * Third-party account data from the third_param extra. It is passed on to later screens and
     * stays null if the extra is missing.
     */
    private ThirdPartParam thirdPartParam;

    private View backButton;
    private View countryLayout;
    private View clearPhoneButton;
    private TextView nextButton;

    private TextView countryName, countryCode;
    private EditText phoneNumber;

    /**
     * Set to true only on the branches that request a login or bind code. It is forwarded as
     * is_login so the code screen picks matching resend and verify calls.
     */
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        backButton = findViewById(R.id.sms_back_button_demo);
        backButton.setOnClickListener(this);
        countryLayout = findViewById(R.id.llCountry_demo);
        countryLayout.setOnClickListener(this);

        countryName = (TextView) findViewById(R.id.tvCountry_demo);
        countryCode = (TextView) findViewById(R.id.tvCountryCode_demo);
        phoneNumber = (EditText) findViewById(R.id.tvphoneNumber_demo);
        // The field is cleared before the watcher is attached. The watcher uses nextButton and
        // clearPhoneButton, which are only looked up further down, so clearing after attaching
        // would reach them while they are still null.
        phoneNumber.setText("");
        phoneNumber.addTextChangedListener(new PhoneNumFormatTextWatcher(phoneNumber) {

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                                                int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before,
                                            int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (s != null) {
                    // Every edit clears isLogin, so only the branch chosen by the latest
                    // registration check decides the flag forwarded with the code.
                    isLogin = false;
                    // Next is enabled from six characters of text: 5 characters leaves it disabled
                    // with dark text, while 6 enables it with white text.
                    boolean isLegal = s.toString().length() >= 6 ? true
                            : false;
                    nextButton.setEnabled(isLegal);
                    if (isLegal) {
                        nextButton.setTextColor(getResources().getColor(
                                R.color.color_FFFFFF));
                    } else {
                        nextButton.setTextColor(getResources().getColor(
                                R.color.color_333333));
                    }

                    // The clear button is visible only while the field holds text.
                    if (s.toString().length() == 0) {
                        clearPhoneButton.setVisibility(View.GONE);
                    } else {
                        clearPhoneButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        clearPhoneButton = findViewById(R.id.phone_cancel_demo);
        clearPhoneButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);

        // 获取传递的值
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing extras leave regType at 0 and thirdPartParam null.
                regType = bundle.getInt("reg_type", 0);
                thirdPartParam = (ThirdPartParam) bundle.getSerializable("third_param");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.sms_back_button_demo) {
            finish();
        } else if (vId == R.id.llCountry_demo) {

        } else if (vId == R.id.phone_cancel_demo) {
            phoneNumber.setText("");
        } else if (vId == R.id.sms_next_demo) {
            // 先判断手机号是否已经注册,再往下走业务
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(this, R.string.network_unavailable);
            } else {
                // Runs only with network up. It sends the trimmed number and the country code text
                // without its first character (a text like "+234" becomes "234"; an empty text
                // would throw). The answer arrives in one of the two callbacks below.
                TUDCSdkInnerManager.getManager().checkPhoneNumberIsRegisted(phoneNumber.getText().toString().trim(), countryCode.getText().toString().substring(1), new TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener() {

                    @Override
                    public void onTudcCheckPhoneNumberIsRegistedCompleled(boolean registed) {
                        // If the number is unregistered, regType 2 asks for a bind code and sets
                        // isLogin, while any other regType asks for a register code with isLogin
                        // left false. If it is registered, regType 0 opens LoginThirdActivity with
                        // the number, 1 asks for a login code, and anything else opens
                        // ThirdLoginConfirmDemo.
                        if (!registed) {
                            // 注册或者绑定拿验证码
                            if (regType != 2) {
                                TUDCSdkInnerManager.getManager().getSmscodeForRegister(phoneNumber.getText().toString(), countryCode.getText().toString().substring(1), RegisterPhoneActivity.this);
                            } else {
                                isLogin = true;
                                TUDCSdkInnerManager.getManager().getSmscodeForBind(phoneNumber.getText().toString(), countryCode.getText().toString().substring(1), RegisterPhoneActivity.this);
                            }
                        } else {
                            // 登录界面,走登录,非第三方界面走第三方
                            if (regType == 0) {
                                ToastUtil.showToast(RegisterPhoneActivity.this, "手机号已经注册");
                                // 跳转到登录界面
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("phone_number", phoneNumber.getText().toString());
                                intent.putExtras(bundle);
                                intent.setClass(RegisterPhoneActivity.this, LoginThirdActivity.class);
                                startActivity(intent);
                            } else if (regType == 1) {
                                // 获取登录验证码
                                isLogin = true;
                                // isLogin is set before the request so the success callback
                                // forwards it as true.
                                TUDCSdkInnerManager.getManager().getSmscodeForLogin(phoneNumber.getText().toString(), countryCode.getText().toString().substring(1), RegisterPhoneActivity.this);
                            } else {
                                // 快速登录 跳转到快速登录确认帐号界面
                                KeyboadUtils.closeSoftKeyBoard(phoneNumber);
                                // 跳转到快速登录确认帐号界面
                                Intent intent = new Intent();
                                // Any regType other than 0 and 1 lands here. The keyboard is
                                // closed first, and the number, regType and third-party data go to
                                // the confirm screen.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("third_param", thirdPartParam);
                                bundle.putString("phone_number", phoneNumber.getText().toString());
                                bundle.putInt("reg_type", regType);
                                intent.putExtras(bundle);
                                intent.setClass(RegisterPhoneActivity.this, ThirdLoginConfirmDemo.class);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onTudcCheckPhoneNumberIsRegistedError(int repCode, String repMessage) {
                        // Code 4096 shows the network-unavailable toast. 111002 is handled like a
                        // registered number, and any other code only shows a non-empty server
                        // message and is silent otherwise.
                        if (repCode != 4096) {
                            if (repCode == 111002 || !TextUtils.isEmpty(repMessage)) {
                                // This block repeats the registered branch of the completed
                                // callback step for step, so a change to one must be made in the
                                // other.
                                if (repCode == 111002) {
                                    // 登录界面,走登录,非第三方界面走第三方
                                    if (regType == 0) {
                                        ToastUtil.showToast(RegisterPhoneActivity.this, "手机号已经注册");
                                        // 跳转到登录界面
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone_number", phoneNumber.getText().toString());
                                        intent.putExtras(bundle);
                                        intent.setClass(RegisterPhoneActivity.this, LoginThirdActivity.class);
                                        startActivity(intent);
                                    } else if (regType == 1) {
                                        // 获取登录验证码
                                        isLogin = true;
                                        TUDCSdkInnerManager.getManager().getSmscodeForLogin(phoneNumber.getText().toString(), countryCode.getText().toString().substring(1), RegisterPhoneActivity.this);
                                    } else {
                                        // 快速登录 跳转到快速登录确认帐号界面
                                        KeyboadUtils.closeSoftKeyBoard(phoneNumber);
                                        // 跳转到快速登录确认帐号界面
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("third_param", thirdPartParam);
                                        bundle.putString("phone_number", phoneNumber.getText().toString());
                                        bundle.putInt("reg_type", regType);
                                        intent.putExtras(bundle);
                                        intent.setClass(RegisterPhoneActivity.this, ThirdLoginConfirmDemo.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    ToastUtil.showToast(RegisterPhoneActivity.this, repMessage);
                                }
                            }
                        } else {
                            ToastUtil.showToast(RegisterPhoneActivity.this, R.string.network_unavailable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reached after any successful register, login or bind code request. It forwards the current
     * number and isLogin, which the code screen uses to choose its resend and verify calls.
     */
    @Override
    public void onGetTudcSMSCodeSuccess() {
        // 获取验证码成功,跳转到验证码界面
        Intent intent = new Intent(RegisterPhoneActivity.this, RegisterPhoneSmsCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("third_param", thirdPartParam);
        bundle.putInt("reg_type", regType);
        bundle.putString("phone_number", phoneNumber.getText().toString());
        bundle.putBoolean("is_login", isLogin);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onGetTudcSMSCodeError(int repCode, String repMessage) {
        // Same rule as the check errors: 4096 gives the network toast, and other codes show only a
        // non-empty message.
        if (repCode != 4096) {
            if (!TextUtils.isEmpty(repMessage)) {
                ToastUtil.showToast(this, repMessage);
            }
        } else {
            ToastUtil.showToast(this, R.string.network_unavailable);
        }
    }
}
