/*
 * Collects the SMS code for binding a phone to the account and submits it with the password extra.
 * onCreate reads the phone_number, operateType and password extras and starts a 60-second
 * countdown on the resend text. Tapping that text requests a new bind code and restarts the
 * countdown on success. The next button is enabled once six characters are typed; it calls
 * bindPhoneToTudc and, on success, opens the completion screen with the same operateType and
 * number. The timer is cancelled in onDestroy.
 */
package com.transsion.tudcthird.ui.activity.changephone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.utils.CountDownTimerUtils;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcui.R;

/**
 * 绑定手机号的短信验证码页面
 *
 */
public class ValidateIdentifyingCode extends Activity implements View.OnClickListener {
    /**
     * onCreate, the resend callback and onDestroy all reuse this one instance. Each restart
     * cancels it and runs onFinish before start, so it never has two countdowns.
     */
    CountDownTimerUtils countDownTimer;
    private View backButton;
    private TextView nextButton;
    private EditText codeInput;
    private TextView countryCodeText;
    private TextView phoneNumberText;
    private TextView timeText;
    private String phoneNumber;
    private int operateType;
    /**
     * Passed unchanged to bindPhoneToTudc, and null if the extra is missing.
     */
    private String password;// 服务器需要

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_identifying_code);

        backButton = findViewById(R.id.sms_back_button_demo);
        backButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);
        countryCodeText = (TextView) findViewById(R.id.tvidentifyingCountryCode_demo);
        phoneNumberText = (TextView) findViewById(R.id.tvidentifyingphoneNumber_demo);
        codeInput = (EditText) findViewById(R.id.tvidentifyingcode_demo);
        codeInput.setText("");
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Six characters is the threshold: "12345" keeps the button disabled with
                    // color_333333, and "123456" enables it with color_FFFFFF. Length is counted
                    // before trimming, while the submitted code is trimmed.
                    nextButton.setEnabled(s.toString().length() >= 6);
                    if (s.toString().length() >= 6) {
                        nextButton.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    } else {
                        nextButton.setTextColor(getResources().getColor(R.color.color_333333));
                    }
                }

            }

        });
        timeText = (TextView) findViewById(R.id.tvTime_demo);
        timeText.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("phone_number");
            operateType = intent.getIntExtra("operateType", 0);
            password = intent.getStringExtra("password");
            phoneNumberText.setText(phoneNumber);

        }

        if(countDownTimer == null){
            countDownTimer= new CountDownTimerUtils(ValidateIdentifyingCode.this, timeText, 60000, 1000);
        } else {
            countDownTimer.cancel();
            // cancel does not invoke onFinish, so it is called directly and the
            // CountDownTimerUtils finishing step runs before the next start.
            countDownTimer.onFinish();
        }
        countDownTimer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating timeText once the activity is destroyed.
        // onFinish is then run directly for the same reason as in onCreate.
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
            // The local network check runs before any request, so an offline tap shows the toast
            // and sends nothing.
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(this, R.string.network_unavailable);
                return;
            }

            // The country code is the fixed "86" rather than an intent extra, and the bind call
            // below passes the same value.
            TUDCSdkInnerManager.getManager().getSmscodeForBind(phoneNumber, "86", new TudcInnerListener.GetTudcSMSCodeListener() {
                @Override
                public void onGetTudcSMSCodeSuccess() {
                    // The countdown restarts only after the code is reported sent. On error the
                    // timer is left as it is.
                    if (countDownTimer == null) {
                        countDownTimer = new CountDownTimerUtils(ValidateIdentifyingCode.this, timeText, 60000, 1000);
                    } else {
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                    countDownTimer.start();
                }

                @Override
                public void onGetTudcSMSCodeError(int errorCode, String errorMessage) {
                    if (errorCode == 4096) {// 4096：无网络
                        ToastUtil.showToast(ValidateIdentifyingCode.this, R.string.network_unavailable);
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.showToast(ValidateIdentifyingCode.this, errorMessage);
                    }
                }
            });
        } else if (id == R.id.sms_next_demo) {
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(this, R.string.network_unavailable);
                return;
            }
            //手机号绑定Tudc
            TUDCSdkInnerManager.getManager().bindPhoneToTudc(phoneNumber, codeInput.getText().toString().trim(), "86", password, new TudcInnerListener.ChangeOrBindPhoneListener() {
                @Override
                public void onChangeOrBindPhoneSuccess() {

                    // operateType is forwarded unchanged, so the default 0 from a missing extra
                    // makes the completion screen show the bind texts. This activity is not
                    // finished here.
                    Intent intent = new Intent(ValidateIdentifyingCode.this, BindOrChangePhoneCompleteActivity.class);
                    intent.putExtra("operateType", operateType);
                    intent.putExtra("phone_number", phoneNumber);
                    startActivity(intent);
                }

                @Override
                public void onChangeOrBindPhoneError(int errorCode, String errorMessage) {

                    // Same rule as the resend error path: 4096 shows the resource string, and any
                    // other code needs a non-empty message to show anything.
                    if (errorCode == 4096) {// 4096：无网络
                        ToastUtil.showToast(ValidateIdentifyingCode.this, R.string.network_unavailable);
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.showToast(ValidateIdentifyingCode.this, errorMessage);

                    }

                }
            });
        }
    }
}
