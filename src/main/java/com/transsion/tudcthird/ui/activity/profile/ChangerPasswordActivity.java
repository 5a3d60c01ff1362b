/*
 * Runs a three-step password flow on one screen by switching layouts: phone number, verification
 * code, then new password. Each Next press passes the typed values to ChangePasswordPresenter,
 * which answers through the ChangePasswordView callbacks below; those callbacks set the step field
 * and call refreshStep to show the matching layout. With password type 1 the user must retype the
 * stored phone, and with type 2 the screen opens on the password step, checks the current password
 * first and then takes a new one. A successful reset or change logs out and opens the login
 * screen.
 */
package com.transsion.tudcthird.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.tudcsdk.internal.bean.LoginProfile;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.widget.PasswordCustomPasteEditText;
import com.telnovel.tudcsdk.login.widget.PasswordTextWatcher;
import com.telnovel.tudcsdk.login.widget.PhoneNumFormatTextWatcher;
import com.telnovel.tudcsdk.utils.CountDownTimerUtils;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.PhoneNumUtils;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcthird.BasePresenterActivity;
import com.transsion.tudcthird.presenter.BasePresenter;
import com.transsion.tudcthird.presenter.ChangePasswordPresenter;
import com.transsion.tudcthird.ui.view.ChangePasswordView;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcui.R;

/**
 * Click handling and the presenter callbacks share the step counter and the three input fields, so
 * a user action and the presenter's later answer always act on the same state.
 */
public class ChangerPasswordActivity extends BasePresenterActivity implements View.OnClickListener, ChangePasswordView {
    private static String PASSWORD_TYPE_KEY = "passwordtype";
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout phoneLayout;
    private LinearLayout countryCodeLayout;
    private TextView countryCodeText;
    private TextView countryNameText;
    private LinearLayout codeLayout;
    private TextView identifyingCountryCodeText;
    private TextView identifyingPhoneText;
    private TextView timeText;
    private LinearLayout passwordLayout;
    private TextView setPasswordText;
    private LinearLayout passwordTipsLayout;
    private ImageView visibilityButton;
    private FrameLayout nextLayout;
    private Button nextButton;
    private LinearLayout successLayout;
    private Button confirmButton;
    private LinearLayout resetPhoneLayout;
    private TextView resetPhoneText;
    private TextView resetPhoneCodeText;

    ImageView passwordTipsIcon;
    TextView passwordTipsText;
    EditText phoneEdit;
    EditText codeEdit;
    private PasswordCustomPasteEditText passwordEdit;
    LoginProfile loginProfile;
    /**
     * Created on the first code send and then kept, so a resend restarts the same countdown on
     * timeText.
     */
    CountDownTimerUtils countDownTimer;

    // 0: phone number, 1: verification code, 2: password
    private int step = 0;
    /**
     * In type 2, firstPassword keeps the verified current password so it can be sent again with
     * the new one in changePassword, and secondPassword holds the new one.
     */
    String firstPassword, secondPassword;
    /**
     * True means the field currently shows plain text, so the first tap on the eye icon hides it.
     */
    private boolean passwordVisible = true;
    // 2: account without phone and email, the current password is verified instead of a code
    private int passwordType = 0;

    @Override
    protected final BasePresenter createPresenter() {
        // The presenter field is cast to ChangePasswordPresenter everywhere below, so this must
        // keep returning that type.
        return new ChangePasswordPresenter();
    }

    @Override
    public void onBackPressed() {
        // Type 2 has only the password step, so back leaves the screen. Otherwise back moves one
        // step toward the phone layout, for example from the code step to the phone step, and
        // keeps the typed values.
        if (passwordType == 2 || step == 0) {
            super.onBackPressed();
        } else {
            step--;
            refreshStep();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changer_password);
        // Starts from an empty profile so the country code can be stored even when no local
        // profile is loaded.
        loginProfile = new LoginProfile();
        Intent intent = getIntent();
        if (intent != null) {
            passwordType = intent.getIntExtra("password_type", 0);
        }

        // Type 1 comes from the profile screen. A stored session token with neither phone nor
        // email turns it into type 2, where the current password replaces the code check.
        if (passwordType == 1) {
            loginProfile = TUDCSdkInnerManager.getManager().getLocalProfile();
            if (loginProfile == null) {
                loginProfile = new LoginProfile();
            }
            if (loginProfile != null && !TextUtils.isEmpty(loginProfile.getTgt())
                    && TextUtils.isEmpty(loginProfile.getUserPhone()) && TextUtils.isEmpty(loginProfile.getEmail())) {
                passwordType = 2;
            }
        }
        backButton = (ImageView) findViewById(R.id.iv_password_back);
        titleText = (TextView) findViewById(R.id.password_title);
        backButton.setOnClickListener(this);

        phoneLayout = (LinearLayout) findViewById(R.id.llenter_phonenumber);
        countryCodeLayout = (LinearLayout) findViewById(R.id.country_code_layout);
        resetPhoneLayout = (LinearLayout) findViewById(R.id.ll_reset_pw_phone);
        resetPhoneText = (TextView) findViewById(R.id.txt_resetpwphone);
        resetPhoneCodeText = (TextView) findViewById(R.id.txt_resetpwphone_cc);
        countryCodeText = (TextView) findViewById(R.id.tvCountryCode);
        countryCodeLayout.setOnClickListener(this);
        countryNameText = (TextView) findViewById(R.id.tvCountryName);
        phoneEdit = (EditText) findViewById(R.id.etphoneNumber);
        // The superclass onTextChanged is still called. Only afterTextChanged is overridden to
        // drive the Next button.
        phoneEdit.addTextChangedListener(new PhoneNumFormatTextWatcher(phoneEdit) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Spaces are stripped before counting, so "12 34 5" (five digits) keeps Next
                    // disabled and one more digit enables it.
                    String phoneNum = PhoneNumUtils.removeSpaceInPhoneNum(s.toString());
                    setNextButtonEnabled(phoneNum.length() >= 6);
                }
            }
        });

        codeLayout = (LinearLayout) findViewById(R.id.llidentifyingcode);
        identifyingCountryCodeText = (TextView) findViewById(R.id.tvidentifyingCountryCode);
        identifyingPhoneText = (TextView) findViewById(R.id.tvidentifyingphoneNumber);
        codeEdit = (EditText) findViewById(R.id.etidentifyingcode);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    setNextButtonEnabled(s.toString().length() >= 6);
                }
                // Exactly six characters submit the code on their own when the network is up and a
                // phone was entered, so Next at step 1 acts as a manual retry. A seventh character
                // does not submit again.
                if (s.toString().length() == 6) {
                    if (NetWorkUtil.isAvailable(ChangerPasswordActivity.this)) {
                        if (phoneEdit.getText().toString().length() > 1) {
                            ((ChangePasswordPresenter) presenter).checkVerifyCode(
                                    PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString()),
                                    loginProfile.getCc(), codeEdit.getText().toString());
                        }
                    }
                }
            }
        });

        timeText = (TextView) findViewById(R.id.tvTime);
        timeText.setOnClickListener(this);
        passwordLayout = (LinearLayout) findViewById(R.id.llSetpassword);
        passwordTipsLayout = (LinearLayout) findViewById(R.id.ll_passwordTips);
        passwordEdit = (PasswordCustomPasteEditText) findViewById(R.id.etPassword);
        setPasswordText = (TextView) findViewById(R.id.tvSetuppassword);
        // Passwords need at least 8 characters. From 8 on, Next is enabled and the tip shows the
        // green check; below 8 it shows the grey cross. The tip views are assigned further down,
        // and this watcher reads them only when text changes after onCreate.
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(passwordEdit) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    setNextButtonEnabled(s.toString().length() >= 8);
                    if (s.toString().length() >= 8) {
                        passwordTipsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_passoword_right));
                        passwordTipsText.setTextColor(getResources().getColor(R.color.color_2DAC00));
                    } else {
                        passwordTipsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_passoword_wrong));
                        passwordTipsText.setTextColor(getResources().getColor(R.color.color_999999));
                    }
                }
            }
        });
        visibilityButton = (ImageView) findViewById(R.id.ivVisibility);
        visibilityButton.setOnClickListener(this);
        passwordTipsIcon = (ImageView) findViewById(R.id.ivPasswordTips);
        passwordTipsText = (TextView) findViewById(R.id.tvpasswordTips);
        nextLayout = (FrameLayout) findViewById(R.id.fl_next);
        nextButton = (Button) findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(this);
        successLayout = (LinearLayout) findViewById(R.id.ll_succeed);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        // The country code is fixed: the labels show CN +86 and the profile's cc is set to 86.
        // This replaces any code read from the local profile, so every presenter call sends 86.
        countryNameText.setText("CN ");
        countryCodeText.setText("+86");
        loginProfile.setCc("86");
        if (passwordType == 1 || passwordType == 2) {
            titleText.setText(getResources().getString(R.string.reset_password));
        }
        // Type 2 skips the phone and code steps and opens directly on the password step.
        if (passwordType == 2) {
            step = 2;
            refreshStep();
        }
        refreshStep();
    }

    /**
     * Shows only the layout for the current step, moves focus to its field and recomputes Next
     * from that field, because the enabled state from the previous step no longer applies.
     */
    private void refreshStep() {
        if (step == 0) {
            phoneLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            nextLayout.setVisibility(View.VISIBLE);

            // In type 1 the stored phone and country code are shown for comparison. The
            // country-code label is hidden only when the profile has no cc.
            if (passwordType == 1) {
                resetPhoneLayout.setVisibility(View.VISIBLE);
                resetPhoneText.setText(loginProfile.getUserPhone());
                if (TextUtils.isEmpty(loginProfile.getCc())) {
                    resetPhoneCodeText.setVisibility(View.GONE);
                } else {
                    resetPhoneCodeText.setText(loginProfile.getCc());
                }
            } else {
                resetPhoneLayout.setVisibility(View.GONE);
            }
            successLayout.setVisibility(View.GONE);
            String phoneNum = PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString());
            // On returning to this step, Next needs 8 digits; while typing, the watcher enables it
            // from 6.
            setNextButtonEnabled(phoneNum.length() >= 8);

            phoneEdit.setFocusable(true);
            phoneEdit.setFocusableInTouchMode(true);
            phoneEdit.requestFocus();
        } else if (step == 1) {
            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
            nextLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            setNextButtonEnabled(codeEdit.getText().toString().length() >= 6);

            codeEdit.setFocusable(true);
            codeEdit.setFocusableInTouchMode(true);
            codeEdit.requestFocus();
        } else if (step == 2) {
            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            nextLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            // In type 2 the same field first asks for the current password with the tips hidden.
            // onPasswordVerified shows the tips again, and onClick reads that visibility to tell
            // the two sub-steps apart.
            if (passwordType == 2) {
                setPasswordText.setText(getResources().getString(R.string.verify_password));
                passwordTipsLayout.setVisibility(View.GONE);
            }
            // Next stays disabled until the password watcher sees 8 characters.
            setNextButtonEnabled(false);

            passwordEdit.setFocusable(true);
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.requestFocus();
        }
    }

    /**
     * Enabled buttons get white text and disabled ones dark text, so the label colour tracks
     * whether Next can be pressed.
     */
    final void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        if (enabled) {
            nextButton.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        } else {
            nextButton.setTextColor(getResources().getColor(R.color.color_333333));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_password_back) {
            onBackPressed();
        } else if (id == R.id.tvTime) {
            if (!NetWorkUtil.isAvailable(ChangerPasswordActivity.this)) {
                ToastUtil.showToast(ChangerPasswordActivity.this, R.string.network_unavailable);
            } else {
                ((ChangePasswordPresenter) presenter).checkPhoneRegistered(
                        PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString()), loginProfile.getCc());
                phoneEdit.setEnabled(false);
                setNextButtonEnabled(false);
            }
        } else if (id == R.id.country_code_layout) {
            // the country code stays fixed to +86
        } else if (id == R.id.buttonNext) {
            if (NetWorkUtil.isAvailable(ChangerPasswordActivity.this)) {
                if (step == 0) {
                    // The stored-phone row is visible only in type 1. There the typed number, with
                    // spaces removed, must equal the profile's phone exactly before the
                    // registration check runs.
                    if ((resetPhoneLayout.getVisibility() == View.VISIBLE)
                            && !TextUtils.equals(loginProfile.getUserPhone(), PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString()))) {
                        ToastUtil.showToast(ChangerPasswordActivity.this, getString(R.string.phone_is_wrong));
                    } else {
                        ((ChangePasswordPresenter) presenter).checkPhoneRegistered(
                                PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString()), loginProfile.getCc());
                        phoneEdit.setEnabled(false);
                        setNextButtonEnabled(false);
                    }
                } else if (step == 1) {
                    ((ChangePasswordPresenter) presenter).checkVerifyCode(
                            PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString()), loginProfile.getCc(), codeEdit.getText().toString());
                } else if (step == 2) {
                    // Type 2 takes two presses on the same field. With the tips hidden, the text
                    // is the current password and goes to verifyPassword. Once onPasswordVerified
                    // has shown the tips, the new text and the saved first password go to
                    // changePassword.
                    if (passwordType == 2) {
                        if (passwordTipsLayout.getVisibility() == View.GONE) {
                            firstPassword = passwordEdit.getText().toString();
                            ((ChangePasswordPresenter) presenter).verifyPassword(firstPassword);
                        } else {
                            secondPassword = passwordEdit.getText().toString();
                            ((ChangePasswordPresenter) presenter).changePassword(firstPassword, secondPassword);
                        }
                    } else {
                        ((ChangePasswordPresenter) presenter).resetPassword(
                                PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString()),
                                loginProfile.getCc(), passwordEdit.getText().toString(), codeEdit.getText().toString());
                    }
                }
            } else {
                Toast.makeText(ChangerPasswordActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_confirm) {
        } else if (id == R.id.ivVisibility) {
            // Each tap switches between the hidden and visible input types and swaps the eye icon.
            // The flag is flipped afterwards, so it then describes the state just set.
            if (passwordVisible) {
                visibilityButton.setImageDrawable(getResources().
                        getDrawable(R.drawable.tudc_ic_password_close));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                visibilityButton.setImageDrawable(getResources().
                        getDrawable(R.drawable.tudc_ic_password_open));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            passwordEdit.setSelection(passwordEdit.getText().length());
            passwordVisible = !passwordVisible;
            passwordEdit.invalidate();
        }
    }

    /**
     * Called after a code is sent. It re-enables the phone field, copies the country code and
     * stripped phone into the code step's labels, moves to step 1 and starts a countdown.
     */
    @Override
    public final void onVerifyCodeSent() {
        phoneEdit.setEnabled(true);
        step = 1;
        identifyingCountryCodeText.setText(countryCodeText.getText().toString());
        identifyingPhoneText.setText(PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString()));
        refreshStep();
        if (countDownTimer == null) {
            //初始化，60s，1s每次
            countDownTimer = new CountDownTimerUtils(ChangerPasswordActivity.this, timeText, 60000, 1000);
        } else {
            // A resend cancels the running countdown and calls its finish handler before starting
            // again, so only one countdown drives timeText.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        countDownTimer.start();
    }

    @Override
    public final void onVerifyCodeChecked() {
        step = 2;
        refreshStep();
    }

    @Override
    public final void onPasswordReset() {
        ToastUtil.showToast(ChangerPasswordActivity.this, R.string.set_up_password);
        ((ChangePasswordPresenter) presenter).logout();
        Intent intent = new Intent(ChangerPasswordActivity.this, LoginThirdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onPasswordVerified() {
        // refreshStep runs first because in type 2 it hides the tips and sets the verify heading.
        // The lines after it then switch to the set-password heading, show the tips and clear the
        // field. Clearing runs the watcher, which disables Next until 8 characters are typed.
        step = 2;
        refreshStep();
        setPasswordText.setText(getResources().getString(R.string.set_up_password));
        passwordTipsLayout.setVisibility(View.VISIBLE);
        passwordEdit.setText("");
    }

    @Override
    public final void onPasswordChanged() {
        ToastUtil.showToast(ChangerPasswordActivity.this, R.string.set_up_password);
        ((ChangePasswordPresenter) presenter).logout();
        Intent intent = new Intent(ChangerPasswordActivity.this, LoginThirdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onPhoneRegistered() {
        ((ChangePasswordPresenter) presenter).sendVerifyCode(
                PhoneNumUtils.removeSpaceInPhoneNum(phoneEdit.getText().toString()), loginProfile.getCc());
    }

    @Override
    public final void onError(int code, String errMsg) {
        // The phone field and Next are re-enabled at whatever step the error arrives, so the user
        // can retry. Code 112003 shows the not-registered message. Code 199003 shows the
        // invalid-token message and opens the login screen without clearing the back stack. Any
        // other code shows the given message.
        phoneEdit.setEnabled(true);
        setNextButtonEnabled(true);
        if (code == 112003) {
            ToastUtil.showToast(this, getString(R.string.phone_is_not_register));
        } else if (code == 199003) {
            ToastUtil.showToast(this, getString(R.string.tgt_is_invalid));
            startActivity(new Intent(ChangerPasswordActivity.this, LoginThirdActivity.class));
            finish();
        } else {
            ToastUtil.showToast(ChangerPasswordActivity.this, errMsg);
        }
    }

    @Override
    public final Context getViewContext() {
        return this;
    }
}
