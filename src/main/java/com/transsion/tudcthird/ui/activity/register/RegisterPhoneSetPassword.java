/*
 * Final step of phone registration: takes a password and submits it with the number, SMS code
 * (captcha) and reg_type passed from the code screen. The text watcher ties the next button and
 * the tips icon and text to a length of at least eight characters. The eye button toggles between
 * visible and masked input. Next calls registerByThirdPard for regType 1 and registerByPhone
 * otherwise. Success shows a toast and returns to LoginThirdActivity, while failures only show
 * toasts and keep the user here.
 */
package com.transsion.tudcthird.ui.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.login.widget.PasswordTextWatcher;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.testing.TestConfig;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcui.R;

public class RegisterPhoneSetPassword extends AppCompatActivity implements View.OnClickListener, TudcInnerListener.TudcRegisterListener {

    private View backButton;
    private TextView nextButton;
    private EditText passwordInput;
    private ImageView passwordTipsIcon, visibilityButton;
    private TextView passwordTipsText;
    /**
     * Starts true to match the visible-password input type set at the end of onCreate. Each eye
     * click flips it after swapping the icon and input type.
     */
    private boolean isPasswordVisible = true;

    // 1为快速登录;0常规注册
    private int regType;
    private ThirdPartParam thirdPartParam;
    /**
     * Both come from the code screen's extras and are sent unchanged in the register request; both
     * are null if the extras were missing.
     */
    private String phoneNumber, captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_set_password);
        backButton = findViewById(R.id.sms_back_button_demo);
        backButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);
        passwordInput = (EditText) findViewById(R.id.etPassword_demo);
        passwordInput.setText("");
        // The field is cleared before this watcher is added. The watcher uses passwordTipsIcon and
        // passwordTipsText, which are looked up only after it.
        passwordInput.addTextChangedListener(new PasswordTextWatcher(passwordInput) {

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
                if (s != null && s.toString().equals(passwordInput.getText().toString())) {
                    // Eight characters is the one threshold for both the button and the tip. With
                    // 7 characters next stays disabled, the wrong icon shows and the tip is grey;
                    // with 8 next is enabled, the right icon shows and the tip turns green.
                    boolean isLegal = s.toString().length() >= 8 ? true
                            : false;
                    nextButton.setEnabled(isLegal);
                    if (isLegal) {
                        nextButton.setTextColor(getResources().getColor(
                                R.color.color_FFFFFF));
                    } else {
                        nextButton.setTextColor(getResources().getColor(
                                R.color.color_333333));
                    }

                    if (s.toString().length() >= 8) {
                        passwordTipsIcon
                                .setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.tudc_ic_passoword_right));
                        passwordTipsText.setTextColor(getResources().getColor(
                                R.color.color_2DAC00));
                    } else {
                        passwordTipsIcon
                                .setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.tudc_ic_passoword_wrong));
                        passwordTipsText.setTextColor(getResources().getColor(
                                R.color.color_999999));
                    }

                }
            }
        });
        visibilityButton = (ImageView) findViewById(R.id.ivVisibility_demo);
        visibilityButton.setOnClickListener(this);
        passwordTipsIcon = (ImageView) findViewById(R.id.ivPasswordTips_demo);
        passwordTipsText = (TextView) findViewById(R.id.tvpasswordTips_demo);

        // 获取传递的值
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                regType = bundle.getInt("reg_type");
                thirdPartParam = (ThirdPartParam) bundle.getSerializable("third_param");
                phoneNumber = bundle.getString("phone_number");
                captcha = bundle.getString("captcha");
            }
        }

        // 初始化密码输入明文,暗文状态图标与输入框
        visibilityButton.setImageDrawable(getResources().getDrawable(
                R.drawable.tudc_ic_password_open));
        // Input starts as visible text, matching the open-eye icon and isPasswordVisible being
        // true.
        passwordInput
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.sms_back_button_demo) {
            finish();
        } else if (vId == R.id.ivVisibility_demo) {
            if (isPasswordVisible) {
                visibilityButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.tudc_ic_password_close));
                passwordInput
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                visibilityButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.tudc_ic_password_open));
                passwordInput
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Keeps the cursor at the end of the text after the input type changes.
            passwordInput.setSelection(passwordInput.getText().length());
            isPasswordVisible = !isPasswordVisible;
            passwordInput.invalidate();
        } else if (vId == R.id.sms_next_demo) {
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(this, R.string.network_unavailable);
            } else {
            	// A value from TestConfig is passed as gac in both register calls.
            	String gac = TestConfig.getTestValue();
                // regType 1 also sends the third-party data, while 0, 2 and any other value use
                // plain phone registration. Both calls send the fixed country code string "86".
                if (regType == 1) {
                    //快速登录完善者册资料
                    TUDCSdkInnerManager.getManager().registerByThirdPard(phoneNumber, "86", passwordInput.getText().toString(), captcha, gac, thirdPartParam, this);
                } else {
                    // 普通注册或者第三方绑定完成注册
                    TUDCSdkInnerManager.getManager().registerByPhone(phoneNumber, "86", passwordInput.getText().toString(), captcha, gac, this);
                }
            }
        }
    }

    @Override
    public void onTudcRegisterSuccess(String tudcId, String authorization, String sessionTicket) {
        // 注册成功
        ToastUtil.showToast(RegisterPhoneSetPassword.this, "注册成功");
        // 回到登录界面
        Intent intent = new Intent(RegisterPhoneSetPassword.this, LoginThirdActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginThirdActivity forward and closes the
        // activities above it in the task. finish() also closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTudcRegisterCodeError(int repCode, String repMessage) {
        // Code 4096 maps to the network toast, and other failures show the server message only
        // when it is non-empty.
        if (repCode != 4096) {
            if (!TextUtils.isEmpty(repMessage)) {
                // 注册失败
                ToastUtil.showToast(this, repMessage);
            }
        } else {
            ToastUtil.showToast(this, R.string.network_unavailable);
        }
    }
}
