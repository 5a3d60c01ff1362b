/*
 * Collects a phone number for binding. It either opens the SMS-code step or sends the user to a
 * confirm screen when the number already has an account. The watcher on the input field enables
 * the next button and shows the clear button as the user types. On next, the activity runs a
 * network check and then an asynchronous chain: a registration lookup, followed by an SMS-code
 * request only for unregistered numbers. Extras from the launching intent decide operateType and
 * the current-number banner, and the activity forwards them to the next screen.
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
import com.telnovel.tudcsdk.login.widget.PhoneNumFormatTextWatcher;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.PhoneNumUtils;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcthird.ui.activity.register.ThirdLoginConfirmDemo;
import com.transsion.tudcui.R;

public class ValidatePhoneActivity extends Activity implements View.OnClickListener {

    private View backButton;
    private TextView nextButton;
    private EditText phoneNumberInput;
    private String phoneNumber;
    private String countryCode;
    /**
     * 0 when the launching intent carries no phone number and 1 when it does; it is passed on
     * unchanged to the code-entry screen.
     */
    private int operateType = 0;
    private String password;
    private TextView currentPhoneNumberText;
    private View currentPhoneLayout;

    private View phoneCancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_phone);
        backButton = findViewById(R.id.sms_back_button_demo);
        backButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.sms_next_demo);
        nextButton.setOnClickListener(this);
        currentPhoneLayout = findViewById(R.id.llcurrent_phone);
        currentPhoneNumberText = (TextView)findViewById(R.id.tvcurrent_phonenumber);

        phoneNumberInput = (EditText) findViewById(R.id.tvphoneNumber);
        // This runs before the watcher is attached, so clearing the field here triggers none of
        // its callbacks.
        phoneNumberInput.setText("");
        PhoneNumFormatTextWatcher myTextWatcher = new PhoneNumFormatTextWatcher(phoneNumberInput) {

            // This override does not call super, so the base watcher's own handling of this event
            // is skipped; onTextChanged below does delegate.
            @Override
            public final void beforeTextChanged(CharSequence s, int start,
                                                int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start,
                                            int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (s != null) {
                    String inputContent = s.toString();
                    inputContent = PhoneNumUtils.removeSpaceInPhoneNum(inputContent);
                    // Spaces are stripped before counting, so "123 456" gives length 6 and enables
                    // the button, while "12 345" gives 5 and disables it.
                    boolean enable = inputContent.length() >= 6;
                    nextButton.setEnabled(enable);
                    if (enable) {
                        nextButton.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    }else {
                        nextButton.setTextColor(getResources().getColor(R.color.color_333333));
                    }
                    // Clear-button visibility uses the raw text, so a field holding only spaces
                    // still shows the button.
                    if (s.toString().length() == 0) {
                        phoneCancelButton.setVisibility(View.GONE);
                    } else {
                        phoneCancelButton.setVisibility(View.VISIBLE);
                    }

                }

            }
        };
        phoneNumberInput.addTextChangedListener(myTextWatcher);

        // The watcher's afterTextChanged dereferences this field, so it must be assigned before
        // the first text change; no text is set between attaching the watcher and this line.
        phoneCancelButton = findViewById(R.id.phone_cancel);
        phoneCancelButton.setOnClickListener(this);


        // All three extras stay null if absent; only phoneNumber is checked, so countryCode and
        // password may still be null further on.
        Intent intent = getIntent();
        if(intent != null) {
            phoneNumber = intent.getStringExtra("phone_number");
            countryCode = intent.getStringExtra("country_code");
            password = intent.getStringExtra("password");
        }


        // An empty or missing number hides the current-number banner and selects operateType 0.
        if (TextUtils.isEmpty(phoneNumber)) {
            operateType = 0;
            currentPhoneLayout.setVisibility(View.GONE);
        }else { // an existing number is shown as the current one
            operateType = 1;

            currentPhoneLayout.setVisibility(View.VISIBLE);
            // With no country_code extra, string concatenation renders it as "+null".
            currentPhoneNumberText.setText("+"+countryCode +"  "+phoneNumber);

        }

    }

    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        if (viewId == R.id.sms_back_button_demo) {
                finish();
        } else if (viewId == R.id.sms_next_demo) {
                // The request is not sent while offline; only a toast is shown.
                if (!NetWorkUtil.isAvailable(ValidatePhoneActivity.this)) {
                    ToastUtil.showToast(ValidatePhoneActivity.this, R.string.network_unavailable);
                    return;
                }

                // The raw field text is captured once, without the space removal used by the
                // enable check, and the same value is sent to both SDK calls and forwarded to the
                // next screen.
                final String enteredNumber = phoneNumberInput.getText().toString();
                // The lookup always sends the fixed code "86"; countryCode from the intent is used
                // only for display.
                TUDCSdkInnerManager.getManager().checkPhoneNumberIsRegisted(
                        enteredNumber,
                        "86",
                        new TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener() {
                            @Override
                            public void onTudcCheckPhoneNumberIsRegistedCompleled(boolean isRegisted) {
                                    // An unregistered number goes on to request a bind SMS code,
                                    // and the next screen opens only after that request succeeds.
                                    if (!isRegisted) {
                                        TUDCSdkInnerManager.getManager().getSmscodeForBind(
                                                enteredNumber,
                                                "86",
                                                new TudcInnerListener.GetTudcSMSCodeListener() {

                                                    @Override
                                                    public void onGetTudcSMSCodeSuccess() {

                                                            // The number captured on click is passed on, so it
                                                            // matches the one the SMS code was sent to.
                                                            Intent intent = new Intent(ValidatePhoneActivity.this, ValidateIdentifyingCode.class);
                                                            // operateType and password are forwarded so the
                                                            // code-entry screen receives the mode chosen in
                                                            // onCreate.
                                                            intent.putExtra("phone_number", enteredNumber);
                                                            intent.putExtra("operateType", operateType);
                                                            intent.putExtra("password",password);
                                                            startActivity(intent);
                                                    }

                                                    @Override
                                                    public void onGetTudcSMSCodeError(int errorCode, String errorMessage) {
                                                        // An error code of 4096 gets the same
                                                        // network-unavailable toast as the pre-check; any
                                                        // other code shows the returned message, or nothing
                                                        // if it is empty.
                                                        if (errorCode == 4096) {
                                                            ToastUtil.showToast(ValidatePhoneActivity.this, R.string.network_unavailable);
                                                        } else {
                                                            if (!TextUtils.isEmpty(errorMessage)) {
                                                                ToastUtil.showToast(ValidatePhoneActivity.this, errorMessage);
                                                            }
                                                        }
                                                    }

                                                }
                                        );
                                    }else {
                                        // A number that is already registered skips the SMS
                                        // request and opens the confirm screen with only the
                                        // number in the bundle.
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone_number",enteredNumber);
                                        intent.putExtras(bundle);
                                        intent.setClass(ValidatePhoneActivity.this, ThirdLoginConfirmDemo.class);
                                        startActivity(intent);
                                    }


                            }

                            @Override
                            public void onTudcCheckPhoneNumberIsRegistedError(int errorCode, String errorMessage) {
                                // Lookup failures are reported the same way as SMS-request
                                // failures, and no screen is opened.
                                if (errorCode == 4096) {
                                    ToastUtil.showToast(ValidatePhoneActivity.this, R.string.network_unavailable);
                                } else {
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        ToastUtil.showToast(ValidatePhoneActivity.this, errorMessage);
                                    }
                                }
                            }
                        }
                );


        } else if (viewId == R.id.phone_cancel) {
                // Clearing the field fires the watcher, which disables next and hides this clear
                // button again.
                phoneNumberInput.setText("");
        }
    }
}
