/*
 * Final registration step, where the user sets a password. initData takes reg_type, third_param,
 * phone_number and captcha from the intent and builds a RegisterRequester. Next calls its register
 * method with those values, a fixed country code and the typed password. The field starts in
 * visible-text mode and the eye button toggles it. The requester reports back through showToast
 * and gotoLogin, which returns to the login screen and closes this one.
 */
package com.transsion.tudcthird.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.widget.PasswordTextWatcher;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcthird.base.BaseActivity;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcui.R;

/**
 * 注册 设置登录密码界面
 */
public class RegisterPhonePasswordActivityZ extends BaseActivity implements View.OnClickListener, RegisterPasswordContract.PasswordView {


    private EditText passwordInput;
    private ImageView visibilityButton;
    private ImageView tipsIcon;
    private TextView tipsText;
    private TextView nextButton;
    /**
     * Created in initData from this view and regType; it is the only target of the Next button.
     */
    private RegisterRequester presenter;
    /**
     * 密码是否可见
     */
    private boolean isPasswordVisibility = true;
    /**
     * 手机号
     */
    private String phoneNumber;
    private ThirdPartParam thirdParam;
    /**
     * Read from reg_type with getInt, so it is 0 when the key is absent.
     */
    private int regType;
    /**
     * 短信验证码
     */
    private String captcha;


    @Override
    public final int getLayoutId() {
        return R.layout.activity_register_phone_set_password;
    }

    @Override
    public final void initView() {

        findViewById(R.id.sms_back_button_demo).setOnClickListener(this);


        nextButton = (TextView) findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);


        passwordInput = (EditText) findViewById(R.id.etPassword_demo);
        passwordInput.setText("");
        passwordInput.addTextChangedListener(new PasswordTextWatcher(passwordInput) {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);




            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (s != null) {
                    // The watcher only reacts when the editable matches the field's current text;
                    // otherwise it returns without touching the buttons or tips.
                    if (!s.toString().equals(passwordInput.getText().toString())) {
                        return;
                    }

                    // Eight characters is the minimum: 7 keep Next disabled and grey, 8 enable it
                    // with white text.
                    boolean isEnable = s.toString().length() >= 8;

                    nextButton.setEnabled(isEnable);
                    if (isEnable) {
                        nextButton.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    } else {
                        nextButton.setTextColor(getResources().getColor(R.color.color_333333));
                    }

                    // The tip icon and text switch to the right, green state at the same
                    // eight-character limit; otherwise they show the wrong icon in grey.
                    if (s.toString().length() >= 8) {
                        tipsIcon.setImageDrawable(getResources().getDrawable(R.drawable.tudc_ic_passoword_right));
                        tipsText.setTextColor(getResources().getColor(R.color.color_2DAC00));
                    } else {
                        tipsIcon.setImageDrawable(getResources().getDrawable(R.drawable.tudc_ic_passoword_wrong));
                        tipsText.setTextColor(getResources().getColor(R.color.color_999999));
                    }


                }
            }
        });


        visibilityButton = (ImageView) findViewById(R.id.ivVisibility_demo);
        visibilityButton.setOnClickListener(this);


        // The tip views are looked up after the watcher is added; the field was cleared before
        // registration, so the first callback comes from a later edit.
        tipsIcon = (ImageView) findViewById(R.id.ivPasswordTips_demo);
        tipsText = (TextView) findViewById(R.id.tvpasswordTips_demo);

    }

    @Override
    public final void initData() {
        Intent data = getIntent();
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                regType = bundle.getInt("reg_type");
                thirdParam = (ThirdPartParam) bundle.getSerializable("third_param");
                phoneNumber = bundle.getString("phone_number");
                // The SMS code entered on the previous screen, passed to register together with
                // the password.
                captcha = bundle.getString("captcha");

            }
        }
        // This initial state matches isPasswordVisibility starting as true: open icon and plain
        // visible text.
        visibilityButton.setImageDrawable(getResources().getDrawable(R.drawable.tudc_ic_password_open));
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        presenter = new RegisterRequester(this,regType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sms_back_button_demo) {
            finish();
        } else if (id == R.id.ivVisibility_demo) {
            // Visible switches to masked with the closed icon; masked switches back to visible
            // with the open icon.
            if (isPasswordVisibility) {
                visibilityButton.setImageDrawable(getResources().getDrawable(R.drawable.tudc_ic_password_close));
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                        InputType.TYPE_CLASS_TEXT);
            } else {
                visibilityButton.setImageDrawable(getResources().getDrawable(R.drawable.tudc_ic_password_open));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }

            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            passwordInput.setSelection(passwordInput.getText().length());

            // The flag is flipped after the switch, so the next click takes the other branch.
            isPasswordVisibility = !isPasswordVisibility;
            passwordInput.invalidate();

        } else if (id == R.id.sms_next_demo) {
            // Without a network only a toast is shown. The password is sent untrimmed, and
            // phoneNumber and captcha are null when the intent had no extras.
            if (!NetWorkUtil.isAvailable(RegisterPhonePasswordActivityZ.this)) {
                ToastUtil.showToast(RegisterPhonePasswordActivityZ.this, R.string.network_unavailable);
                return;
            }
            //区号固定传86
            presenter.register(phoneNumber,"86",passwordInput.getText().toString(),captcha,thirdParam);
        }
    }

    @Override
    public final void gotoLogin() {
        //回到登录界面
        Intent intent = new Intent(RegisterPhonePasswordActivityZ.this, LoginThirdActivity.class);
        // Closes the screens above an existing login activity in the task, and finish also closes
        // this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public final void showToast(String message) {
        ToastUtil.showToast(RegisterPhonePasswordActivityZ.this,message);
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
