/*
 * Resets a forgotten password by phone: the user enters a number, requests an SMS code, then
 * submits the code together with a new password. Typing eight or more characters enables the code
 * button. A click checks that the number is registered before asking TUDCSdkInnerManager for the
 * code, with this activity as the SMS listener. A successful send starts ResendCodeTimer, a
 * 60-second countdown on the same button. The submit button validates the password locally before
 * calling resetPassWordByPhone, and progressDialog is reassigned for each request and dismissed by
 * whichever callback ends it.
 */
package com.transsion.tudcui.activity.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.andexert.library.RippleView;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.CountryActivity;
import com.transsion.tudcui.password.PasswordFieldHelper;
import com.transsion.tudcui.utils.TudUtils;

import java.util.Locale;

public class RetrivePasswordActivity extends CountryActivity implements View.OnClickListener,
        TudcInnerListener.GetTudcSMSCodeListener, TudcInnerListener.TudcRegisterListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView getCodeButton;
    private Dialog progressDialog;
    private String gmailAddress;
    private int regType = 0;
    private ThirdPartParam thirdPartParam;
    /**
     * Created on the first successful send and reused afterwards; onDestroy stops it.
     */
    ResendCodeTimer resendTimer;
    private boolean codeSent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_acitvity_retrievepassword);
        
        phoneEdit = (EditText) findViewById(R.id.register_phone_EditText);
        phoneEdit.setText("");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void afterTextChanged(Editable et) {
                if (et != null) {
                    codeSent = false;
                    String num = et.toString();
                    // E.g. "12345678" enables the button and deleting one character disables it
                    // again; only the length is checked here, not the kind of characters.
                    if (num.length() >= 8) {
                        setGetCodeEnabled(true);
                    } else {
                        setGetCodeEnabled(false);
                    }
                }
            }
        });
        getCodeButton = (TextView) findViewById(R.id.textview_get_code);
        getCodeButton.setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.tv_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.setHint(R.string.new_password);
        // In right-to-left languages the password text is aligned to the end edge.
        if (TudUtils.isRtlLanguage(this)) {
            passwordEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        findViewById(R.id.register_button).setOnClickListener(this);
        ((RippleView) findViewById(R.id.findPwByMessage_back)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public final void onComplete(RippleView rippleview) {
                TudUtils.hideKeyboard(RetrivePasswordActivity.this);
                RetrivePasswordActivity.this.finish();
            }
        });
        // Starts disabled because the phone field was just cleared.
        setGetCodeEnabled(false);
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                // Optional extras; any missing one leaves its field null, or regType at 0.
                gmailAddress = b.getString("gmail_address");
                regType = b.getInt("reg_type", 0);
                thirdPartParam = (ThirdPartParam) b.getSerializable("third_param");
            }
        }
        initViews();
        new PasswordFieldHelper(findViewById(R.id.framelayout_password)).init();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel() alone does not call onFinish, so it is called explicitly to put the button back
        // to its resend text.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer.onFinish();
        }
    }
    
    /**
     * Only changes the enabled state and colours. During a countdown, ResendCodeTimer separately
     * makes the button non-clickable and sets its colour on each tick.
     */
    private void setGetCodeEnabled(boolean enabled) {
        getCodeButton.setEnabled(enabled);
        RippleView rl_captcha = (RippleView) findViewById(R.id.rippleview_get_code);
        if (enabled) {
            rl_captcha.setBackgroundResource(R.drawable.captcha);
            getCodeButton.setTextColor(getResources().getColor(R.color.color_2F9CE8));
        } else {
            rl_captcha.setBackgroundResource(R.drawable.captcha_disable);
            getCodeButton.setTextColor(getResources().getColor(R.color.text_light));
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        
        if (id == R.id.textview_get_code) {
            // get code from server
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(R.string.network_unavailable);
            } else {
                // When the number is registered the dialog stays up across both network calls. It
                // is then dismissed by the SMS callbacks, or on each error path.
                progressDialog = TudUtils.createLoadingDialog(this, getString(R.string.please_wait));
                progressDialog.show();
                // The number is trimmed and sent with the country code from TudUtils, the same
                // pair later used for the SMS request and the reset.
                TUDCSdkInnerManager.getManager().checkPhoneNumberIsRegisted(
                        phoneEdit.getText().toString().trim(), TudUtils.getPhoneCountryCode(getApplicationContext()),
                        new TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener() {
                            
                            @Override
                            public void onTudcCheckPhoneNumberIsRegistedCompleled(boolean isPhoneNumberIsRegisted) {
                                LogUtils.i("onTudcCheckPhoneNumberIsRegistedCompleled");
                                if (isPhoneNumberIsRegisted) {
                                    // phone registered.
                                    TUDCSdkInnerManager.getManager().getSmscodeforForgotPassword(
                                            phoneEdit.getText().toString().trim(),
                                            TudUtils.getPhoneCountryCode(getApplicationContext()),
                                            RetrivePasswordActivity.this);
                                } else {
                                    // phone number not register.
                                    ToastUtil.showToast(getString(R.string.phone_no_exist));
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                
                            }
                            
                            @Override
                            public void onTudcCheckPhoneNumberIsRegistedError(int errorCode, String errorMsg) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                LogUtils.i("onTudcCheckPhoneNumberIsRegistedError");
                                // 4096 is shown as a network error. 111002 still goes on to
                                // request the code, even with an empty message. Other codes toast
                                // the message, and an empty message shows nothing.
                                if (errorCode == 4096) {
                                    ToastUtil.showToast(R.string.network_unavailable);
                                } else if (errorCode == 111002 || !TextUtils.isEmpty(errorMsg)) {
                                    if (errorCode == 111002) {
                                        TUDCSdkInnerManager.getManager().getSmscodeforForgotPassword(
                                                phoneEdit.getText().toString().trim(),
                                                TudUtils.getPhoneCountryCode(getApplicationContext()),
                                                RetrivePasswordActivity.this);
                                    } else {
                                        ToastUtil.showToast(errorMsg);
                                    }
                                }
                            }
                        });
                
            }
        } else if (id == R.id.register_button) {
            // Both regexes must match the whole text, so together they require at least one
            // lowercase ASCII letter and one digit anywhere: "abc123" passes, "ABC123" fails.
            // Because this check runs first, an empty password gets the too-weak toast rather than
            // the missing-fields one.
            if (passwordEdit.getText().toString().matches(".*?[a-z]+.*?")
                    && passwordEdit.getText().toString().matches(".*?[\\d]+.*?")) {
                // E.g. "ab12c" has both kinds of character but only 5 of them in all, so the error
                // is set on the field and nothing is sent.
                if (passwordEdit.getText().toString().length() < 6) {
                    passwordEdit.setError(getString(R.string.pwdlength_info_error));
                    return;
                }
                // By now the password is non-empty, so this catches an empty phone or code; the
                // phone is compared untrimmed here.
                if ("".equals(phoneEdit.getText().toString()) || "".equals(passwordEdit.getText().toString())
                        || "".equals(codeEdit.getText().toString())) {
                    ToastUtil.showToast(getString(R.string.info_error));
                    return;
                }
                // retrieve pwd by phone number
                if (!NetWorkUtil.isAvailable(this)) {
                    ToastUtil.showToast(R.string.network_unavailable);
                } else {
                    // Modify Password
                    progressDialog = TudUtils.createLoadingDialog(this, getString(R.string.retrieve_progress));
                    progressDialog.show();
                    // The code and password are sent as typed; only the phone number is trimmed.
                    TUDCSdkInnerManager.getManager().resetPassWordByPhone(phoneEdit.getText().toString().trim(),
                            TudUtils.getPhoneCountryCode(getApplicationContext()), codeEdit.getText().toString(),
                            passwordEdit.getText().toString(), new TudcInnerListener.TudcPasswordResetListener() {
                                
                                @Override
                                public void onPasswordResetCompleled() {
                                    LogUtils.i("onPasswordResetCompleled");
                                    progressDialog.dismiss();
                                    ToastUtil.showToast(getResources().getString(R.string.retrieve_success));
                                    finish();
                                    
                                }
                                
                                @Override
                                public void onPasswordResetError(int errorCode, String errorMsg) {
                                    LogUtils.i("onPasswordResetError " + errorCode);
                                    progressDialog.dismiss();
                                    // Here 111002 is shown as an unknown number, while in the
                                    // registration check the same code still leads to an SMS
                                    // request.
                                    if (errorCode == 111002) {
                                        ToastUtil.showToast(getString(R.string.phone_no_exist));
                                    } else {
                                        ToastUtil.showToast(errorMsg);
                                    }
                                }
                            });
                }
            } else {
                ToastUtil.showToast(getString(R.string.password_too_weak));
            }
            
        }
        
    }
    
    @Override
    public void onGetTudcSMSCodeSuccess() {
        LogUtils.i("onGetTudcSMSCodeSuccess");
        // An existing timer is cancelled and reset before start(), so a resend always restarts the
        // countdown from 60 seconds.
        if (resendTimer == null) {
            resendTimer = new ResendCodeTimer(this, getCodeButton);
        } else {
            resendTimer.cancel();
            resendTimer.onFinish();
        }
        resendTimer.start();
        
        // The guard matters on the 111002 path, where the error callback already dismissed the
        // dialog before the code was requested.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    @Override
    public void onGetTudcSMSCodeError(int errorCode, String errorMsg) {
        // Same mapping as the registration-check error without the 111002 case: 4096 means a
        // network problem, and an empty message shows nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        LogUtils.i("onGetTudcSMSCodeError " + errorCode);
        if (errorCode == 4096) {
            ToastUtil.showToast(R.string.network_unavailable);
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(errorMsg);
        }
    }
    
    @Override
    public void onTudcRegisterSuccess(String language, String name, String photoUrl) {
        LogUtils.i("onTudcRegisterSuccess " + name);
        // Forwards the language, name and photo URL as extras to ProfileActivity and closes this
        // screen.
        Intent intent = new Intent();
        
        intent.putExtra("loginresult", language);
        intent.putExtra("login_errmsg", "success");
        intent.putExtra("login_user_name", name);
        intent.putExtra("login_user_phone_url", photoUrl);
        intent.setClass(RetrivePasswordActivity.this, ProfileActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onTudcRegisterCodeError(int errorCode, String errorMsg) {
        LogUtils.i("onTudcRegisterCodeError " + errorCode);
        if (errorCode == 4096) {
            ToastUtil.showToast(R.string.network_unavailable);
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(errorMsg);
        }
    }
    
    @SuppressWarnings("static-access")
    public final class ResendCodeTimer extends CountDownTimer {
        private TextView textview;
        
        private Context  context;
        
        public ResendCodeTimer(Context context, TextView view) {
            // 60000 ms in total, with a tick every 1000 ms.
            super(60000, 1000);
            textview = view;
            this.context = context;
        }
        
        @Override
        public final void onTick(long millisUntilFinished) {
            textview.setClickable(false);
            // Seconds come from integer division, e.g. 42,300 ms left shows the resend label
            // followed by (42).
            textview.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.resend_code),
                    millisUntilFinished / 1000));
            textview.setTextColor(context.getResources().getColor(R.color.color_999999));
        }
        
        @Override
        public final void onFinish() {
            // Restores the label, clickability and the active colour; it is also called directly
            // after cancel() elsewhere in this activity.
            textview.setText(context.getResources().getString(R.string.resend_code));
            textview.setClickable(true);
            
            textview.setTextColor(context.getResources().getColor(R.color.color_2F9CE8));
        }
    }
    
    @Override
    protected final void onCountryChanged() {
    }
    
}
