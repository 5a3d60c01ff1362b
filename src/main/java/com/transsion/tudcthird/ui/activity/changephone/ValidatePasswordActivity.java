/*
 * Asks for the account password before binding a phone and checks it through the SDK manager. The
 * next button is enabled while the field is not empty. A tap first checks the network, then calls
 * bindPhonePwValidate. On success, the country code and phone passed to the callback are sent to
 * ValidatePhoneActivity together with the typed password. On failure, a toast shows the
 * network-unavailable text for 4096, or the message when it is non-empty.
 */
package com.transsion.tudcthird.ui.activity.changephone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.login.widget.PasswordTextWatcher;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcui.R;

/**
 * 绑定手机号前的密码验证页面
 *
 */
public class ValidatePasswordActivity extends Activity implements View.OnClickListener {

    private View backButton;
    private TextView nextButton;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);

        backButton = findViewById(R.id.sms_back_button_demo);
        backButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        passwordInput.setText("");
        // PasswordTextWatcher is given the field, and its onTextChanged still runs through super.
        // beforeTextChanged and afterTextChanged are overridden without calling super, so the base
        // class's behavior in those two methods is skipped.
        passwordInput.addTextChangedListener(new PasswordTextWatcher(passwordInput) {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Any non-empty text enables next, even a single space. The text colour
                    // follows the same length test.
                    nextButton.setEnabled(s.toString().length() > 0);
                    if (s.toString().length() > 0) {
                        nextButton.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    } else {
                        nextButton.setTextColor(getResources().getColor(R.color.color_333333));
                    }
                }

            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sms_back_button_demo) {
            finish();
        } else if (id == R.id.sms_next_demo) {
            // The network is checked on every tap before the request, so an offline device never
            // reaches bindPhonePwValidate.
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(this, R.string.network_unavailable);
                return;
            }

            // Validation sends the raw text, and the "password" extra passed on below is the
            // same raw text, so both steps use the same password.
            TUDCSdkInnerManager.getManager().bindPhonePwValidate(passwordInput.getText().toString(), new TudcInnerListener.ChangeOrBindForValidateListener() {
                @Override
                public void onChangeOrBindForValidateSuccess(String countryCode, String phone) {

                    // This screen is not finished after starting the next step, so going back from
                    // ValidatePhoneActivity returns here with the password still filled in.
                    Intent intent = new Intent(ValidatePasswordActivity.this, ValidatePhoneActivity.class);
                    intent.putExtra("phone_number", phone);
                    intent.putExtra("country_code", countryCode);
                    intent.putExtra("password", passwordInput.getText().toString());
                    startActivity(intent);
                }

                @Override
                public void onChangeOrBindForValidateError(int errorCode, String errorMessage) {
                    // Error handling matches the other bind screens: 4096 uses the resource
                    // string, and other codes show a toast only when the message is non-empty.
                    if (errorCode == 4096) {// 4096：无网络
                        ToastUtil.showToast(ValidatePasswordActivity.this, R.string.network_unavailable);
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.showToast(ValidatePasswordActivity.this, errorMessage);
                    }
                }
            });
        }
    }
}
