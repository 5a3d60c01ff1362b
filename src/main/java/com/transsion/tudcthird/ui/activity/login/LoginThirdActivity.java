/*
 * Runs a login screen that accepts a phone number or an email address with a password, or signs in
 * through Facebook, Google or Twitter, and then routes the outcome to token exchange, registration
 * or a password screen. onCreate binds the views and installs text watchers that call
 * refreshLoginButton after each edit. It also hides every social button whose SDK credential is
 * empty. Every login path ends in the shared loginListener: on success it checks whether the
 * account is bound to a phone, then either exchanges the ticket for a token and finishes, or
 * starts registration or password validation. The fields loginType and thirdPartParam carry state
 * from onClick and the social auth callbacks into that listener. onActivityResult forwards results
 * to the third-party manager, and onDestroy cancels its three listeners.
 */
package com.transsion.tudcthird.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.TUDCSdk3rdInnerManager;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.login.widget.PasswordTextWatcher;
import com.telnovel.tudcsdk.login.widget.PhoneNumFormatTextWatcher;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.PhoneNumUtils;
import com.telnovel.tudcsdk.utils.ToastUtil;
import com.google.android.gms.common.ConnectionResult;
import com.transsion.core.log.LogUtils;
import com.transsion.tudcthird.ui.activity.changephone.ValidatePasswordActivity;
import com.transsion.tudcthird.ui.activity.profile.ChangerPasswordActivity;
import com.transsion.tudcthird.ui.activity.register.RegisterPhoneActivity;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TudcInternal;
import com.transsion.tudcui.ticket.TicketExchanger;
import com.transsion.tudcui.listeners.RetriveTokenListener;
import com.transsion.tudcui.utils.TudUtils;

/**
 * Acts as the click listener for every button, the country code row and the phone field; onClick
 * tells them apart by view id.
 */
public class LoginThirdActivity extends FragmentActivity implements
        View.OnClickListener {
    private LinearLayout countryCodeLayout;
    private TextView countryTitleView,countryCodeView;
    private EditText phoneNumberEdit;
    private TextView findPasswordView;
    private ImageButton facebookButton, googleButton, twitterButton;
    private TextView registerView;
    private TextWatcher phoneTextWatcher;
    private TextWatcher passwordTextWatcher;
    private Button loginButton;
    private ImageView clearPasswordButton;
    /**
     * Taken from the optional "phone_number" bundle extra; when non-empty it prefills the phone
     * field and moves focus to the password field.
     */
    private String initialPhoneNumber;
    // 4: phone or email login, 5: third-party login
    private int loginType = 4;
    /**
     * Stays empty if there is no intent, but becomes null when the intent lacks the "third_appid"
     * extra, because getStringExtra returns null for a missing key.
     */
    private String thirdAppId = "";
    /**
     * Null until a social auth callback succeeds; each success replaces it with a new object whose
     * type is 1 for Facebook, 2 for Google and 3 for Twitter, and it is later sent to
     * RegisterPhoneActivity as the "third_param" extra.
     */
    ThirdPartParam thirdPartParam;
    EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Both extras are optional; with no intent or no bundle the fields keep their defaults.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                initialPhoneNumber = bundle.getString("phone_number");
            }
            thirdAppId = intent.getStringExtra("third_appid");

        }
        countryCodeLayout = (LinearLayout) findViewById(R.id.custom_country_code_layout);
        countryTitleView = (TextView) findViewById(R.id.custom_phone_country_title);
        countryCodeView = (TextView) findViewById(R.id.custom_phone_country_code);
        phoneNumberEdit = (EditText) findViewById(R.id.custom_login_phone_number);
        passwordEdit = (EditText) findViewById(R.id.custom_password);
        clearPasswordButton = (ImageView) findViewById(R.id.custom_clear_pwd_btn);
        loginButton = (Button) findViewById(R.id.custom_login_btn);
        registerView = (TextView) findViewById(R.id.custom_register);
        facebookButton = (ImageButton) findViewById(R.id.custom_facebook_btn);
        googleButton = (ImageButton) findViewById(R.id.custom_google_btn);
        twitterButton = (ImageButton) findViewById(R.id.custom_twitter_btn);
        findPasswordView = (TextView) findViewById(R.id.custom_find_pwd_btn);
        // The empty beforeTextChanged replaces the parent's version, while onTextChanged defers to
        // PhoneNumFormatTextWatcher; afterTextChanged re-evaluates the login button after every
        // edit.
        phoneTextWatcher = new PhoneNumFormatTextWatcher(phoneNumberEdit) {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
                super.onTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshLoginButton();
            }
        };
        passwordTextWatcher = new PasswordTextWatcher(passwordEdit) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null s, or text equal to the field's current text, passes the outer test; a
                // null s hides the clear button. For example, typing "a" shows it, while a text of
                // exactly one space " " leaves it invisible.
                if (null == s || s.toString().equals(passwordEdit.getText().toString())) {
                    if (null != s && s.toString().length() > 0 && !" ".equals(s.toString())) {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordButton.setVisibility(View.INVISIBLE);
                    }
                    refreshLoginButton();
                }
            }
        };


        phoneNumberEdit.addTextChangedListener(phoneTextWatcher);
        passwordEdit.addTextChangedListener(passwordTextWatcher);
        clearPasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        findPasswordView.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);
        phoneNumberEdit.setOnClickListener(this);
        // Runs before the prefill so that empty fields start with a non-clickable button; setting
        // the prefilled number then fires the phone watcher, which refreshes the button again.
        refreshLoginButton();
        if (!TextUtils.isEmpty(initialPhoneNumber)) {
            phoneNumberEdit.setText(initialPhoneNumber);
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
        }

        // GONE removes the button from the layout rather than leaving a gap, so only providers
        // with a configured credential are shown.
        if (TextUtils.isEmpty(Tudcsdk.getGoogleServerClientId())) {
            googleButton.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(Tudcsdk.getFaceBookAppId())) {
            facebookButton.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(Tudcsdk.getTwitterKey())) {
            twitterButton.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {

        // Each social branch checks the network first and returns after a toast when it is
        // unavailable, so no login starts offline.
        final int viewId = v.getId();
        if (viewId == R.id.custom_login_btn) {

            //phone or email
            if (!PhoneNumUtils.isPhoneNumAtLeast8(PhoneNumUtils.removeSpaceInPhoneNum(phoneNumberEdit.getText().toString()))) {
                ToastUtil.showToast(Tudcsdk.getApplicationContext(), R.string.phone_num_less_than_eight);


                return;
            }

            // Resets to 4 so that a later bind check treats this attempt as a password login, not
            // a social one.
            loginType = 4;
            String account = phoneNumberEdit.getText().toString();
            // The raw field text, spaces included, is sent as the account: an address that passes
            // isValidEmail goes to email login, and anything else goes to phone login with the
            // country code.
            if (TudUtils.isValidEmail(account)) {
                TUDCSdkInnerManager.getManager().loginByEmailAndPassword(account, passwordEdit
                        .getText().toString(), loginListener);
            } else {
                // substring(1) drops the first character of the country code text, so "+234" is
                // sent as "234".
                TUDCSdkInnerManager.getManager().loginByPhoneAndPassword(account, countryCodeView
                        .getText().toString().substring(1), passwordEdit.getText().toString(),
                        loginListener);

            }


        } else if (viewId == R.id.custom_register) {


            Intent intent = new Intent();
            intent.setClass(this, RegisterPhoneActivity.class);
            startActivity(intent);


        } else if (viewId == R.id.custom_clear_pwd_btn) {

            // Clearing the field fires the password watcher, which hides the clear button and
            // makes the login button non-clickable.
            passwordEdit.setText("");


        } else if (viewId == R.id.custom_find_pwd_btn) {

            Intent intent = new Intent();
            // Uses password_type 0, the same value that the 110003 error path sends to
            // ChangerPasswordActivity.
            intent.putExtra("password_type", 0);
            intent.setClass(this, ChangerPasswordActivity.class);
            startActivity(intent);


        } else if (viewId == R.id.custom_facebook_btn) {
            //facebook login

            if (!NetWorkUtil.isAvailable(Tudcsdk.getApplicationContext())) {

                ToastUtil.showToast(Tudcsdk.getApplicationContext(), R.string
                        .network_unavailable);
                return;
            }

            // Marks a social attempt; loginListener reads this to choose the registration route
            // when the account is not bound.
            loginType = 5;
            // Success and both kinds of error are forwarded to loginListener, so all providers
            // share one outcome path; a cancel only shows a toast.
            TUDCSdk3rdInnerManager.getManager().loginByFaceBook(this, new Tudc3rdInnerListener
                    .FaceBookLoginListener() {

                @Override
                public void facebookLoginTudcSuccess(String st, String loginName, String phone) {

                    loginListener.onTudcLoginSuccess(st, loginName, phone);

                }

                @Override
                public void facebookLoginTudcError(int errorCode, String errorMessage) {

                    loginListener.onTudcLoginError(errorCode, errorMessage);
                }

                @Override
                public void facebookLoginCancel() {

                    ToastUtil.showToast(getApplicationContext(), R.string
                            .toast_login_via_facebook_cancel);
                }

                @Override
                public void facebookLoginFail(int errorCode, String errorMessage) {

                    loginListener.onTudcLoginError(errorCode, errorMessage);

                }

                @Override
                public void facebookAuthSuccess(String openId, String token) {

                    // A fresh object replaces whatever an earlier provider left; type 1 marks
                    // Facebook and no gmail is set.
                    thirdPartParam = new ThirdPartParam();
                    thirdPartParam.type = 1;
                    thirdPartParam.open_id = openId;
                    thirdPartParam.token = token;

                }
            });


        } else if (viewId == R.id.custom_google_btn) {
            //google login


            if (!NetWorkUtil.isAvailable(Tudcsdk.getApplicationContext())) {

                ToastUtil.showToast(Tudcsdk.getApplicationContext(), R.string
                        .network_unavailable);
                return;
            }

            loginType = 5;
            // Same pattern as Facebook, but auth and connection failures only show a fixed toast
            // and never reach loginListener, so loginFail is not reported for them.
            TUDCSdk3rdInnerManager.getManager().loginByGoogle(this, new Tudc3rdInnerListener
                    .GoogleLoginListener() {

                @Override
                public void googleAuthFail() {

                    ToastUtil.showToast(getApplicationContext(), "Login via Google googleAuthFail");


                }

                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    ToastUtil.showToast(getApplicationContext(), "Login via Google " +
                            "onConnectionFailed");

                }

                @Override
                public void googleLoginTudcSuccess(String st, String gmail, String phone) {

                    // The Gmail address is passed as loginName; onTudcLoginSuccess uses only st.
                    loginListener.onTudcLoginSuccess(st, gmail, phone);


                }

                @Override
                public void googleLoginTudcError(int errorCode, String errorMessage) {

                    loginListener.onTudcLoginError(errorCode, errorMessage);

                }

                @Override
                public void googleAuthSuccess(String gmail, String token, String openId) {

                    // Type 2 also stores the Gmail address, which the registration intents send as
                    // "gmail_address".
                    thirdPartParam = new ThirdPartParam();
                    thirdPartParam.type = 2;
                    thirdPartParam.gmail = gmail;
                    thirdPartParam.open_id = openId;
                    thirdPartParam.token = token;


                }


            });

        } else if (viewId == R.id.custom_twitter_btn) {
            //twitter login


            if (!NetWorkUtil.isAvailable(Tudcsdk.getApplicationContext())) {

                ToastUtil.showToast(Tudcsdk.getApplicationContext(), R.string
                        .network_unavailable);
                return;
            }

            loginType = 5;
            // Same pattern as the other providers; only failures after auth are forwarded, and
            // there is no cancel callback here.
            TUDCSdk3rdInnerManager.getManager().loginByTwitter(this, new Tudc3rdInnerListener
                    .TwitterLoginListner() {

                @Override
                public void TwitterLoginSuccess(String st, String twitterToken, String
                        twitterTokenSecret) {


                    // The token and its secret fill the loginName and phone slots, but
                    // onTudcLoginSuccess reads only st, so they do not affect the flow.
                    loginListener.onTudcLoginSuccess(st, twitterToken, twitterTokenSecret);

                }

                @Override
                public void TwitterLoginFail(int errorCode, String errorMessage) {

                    loginListener.onTudcLoginError(errorCode, errorMessage);


                }


                @Override
                public void twitterAuthSuccess(String tokenSecret, String token, String
                        openId) {

                    // Type 3 stores the token secret next to the token and open id; gmail is not
                    // set here.
                    thirdPartParam = new ThirdPartParam();
                    thirdPartParam.type = 3;
                    thirdPartParam.token_secret = tokenSecret;
                    thirdPartParam.open_id = openId;
                    thirdPartParam.token = token;


                }
            });


        } else if (viewId == R.id.custom_country_code_layout) {
            // the country code layout does nothing on click
        } else if (viewId == R.id.custom_login_phone_number) {

            // Clearing focus and hiding the keyboard, then refocusing and toggling with
            // SHOW_FORCED, makes a tap bring the keyboard back up even when the field already had
            // focus.
            phoneNumberEdit.clearFocus();
            InputMethodManager imm = (InputMethodManager) phoneNumberEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneNumberEdit.getWindowToken(), 0);
            phoneNumberEdit.setFocusable(true);
            phoneNumberEdit.requestFocus();
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

        }

    }

    /**
     * Allows login only when the phone field is non-empty, has at least eight digits once spaces
     * are removed, and the password is non-empty. For example, "1234 567" gives seven digits, so
     * the button is not clickable. A password of one space counts as length 1, so it allows login
     * even though the clear button stays hidden. When login is not allowed, the text is also reset
     * to the login string; only clickability changes, not the enabled state.
     */
    final void refreshLoginButton() {
        boolean phoneNumOK = (phoneNumberEdit.length() > 0);
        boolean passwordOK = (passwordEdit.length() > 0);
        boolean phoneNumIll = !(phoneNumOK && PhoneNumUtils.isPhoneNumAtLeast8
                (PhoneNumUtils.removeSpaceInPhoneNum(phoneNumberEdit.getText().toString())));
        if (!phoneNumIll && phoneNumOK && passwordOK) {
            loginButton.setClickable(true);
        } else {
            loginButton.setText(R.string.login);
            loginButton.setClickable(false);
        }

    }

    /**
     * Shared by the password login and all three social logins; its success path uses only st, and
     * its error path reads loginType and thirdPartParam.
     */
    TudcInnerListener.TudcLoginListener loginListener = new TudcInnerListener.TudcLoginListener() {

        @Override
        public void onTudcLoginSuccess(final String st, final String loginName, final String phone) {

            // Captured so that the nested callbacks can start screens, show toasts and finish this
            // activity.
            final LoginThirdActivity activity = LoginThirdActivity.this;
            LogUtils.d("get st success, to get token or register");
            LogUtils.d("start check account bind");
            // No arguments are passed; the result alone decides between token exchange and one of
            // two registration routes.
            TUDCSdkInnerManager.getManager().checkThirdAccountIsBindPhone(new TudcInnerListener
                    .ThirdPartyRelatedPhoneNumberListener() {

                @Override
                public void onThirdPartyRelatedPhoneNumberCompleled(boolean exist, String
                        associated_phone, String extraMessage) {

                    if (exist) { //if bind, then to login token

                        LogUtils.d("account has binded, get token");

                        // On success the uid and token go to TudcInternal.loginSuccess and the
                        // screen closes; on failure the message is shown and loginFail is
                        // reported, but the screen stays open.
                        TicketExchanger.exchangeTicketForToken(st, new RetriveTokenListener() {
                                     @Override
                                    public void onSuccess(long uid, String token) {


                                        LogUtils.i("ticketToToken success");

                                        TudcInternal.loginSuccess(uid, token);
                                        activity.finish();

                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMessage) {

                                        LogUtils.i("ticketToToken fail");

                                        ToastUtil.showToast(activity.getApplicationContext(),
                                                errorMessage);

                                        TudcInternal.getListeners().loginFail(errorCode,
                                                errorMessage);

                                    }
                                }
                        );


                    } else {  //if not bind, then to register

                        LogUtils.d("account has not binded, to register");

                        // A third-party login with a non-null thirdPartParam goes to third-party
                        // registration with reg_type 2; otherwise the account is sent to password
                        // validation.
                        if (loginType == 5 && thirdPartParam != null) {

                            //third-party account
                            Intent intent = new Intent();
                            intent.putExtra("reg_type", 2);
                            intent.putExtra("third_param", thirdPartParam);
                            intent.putExtra("gmail_address", thirdPartParam.gmail);
                            intent.setClass(activity, RegisterPhoneActivity.class);
                            activity.startActivity(intent);


                        } else {

                            // A password login, or a social login with no stored ThirdPartParam,
                            // ends here with no extras.
                            Intent intent = new Intent(activity, ValidatePasswordActivity.class);
                            activity.startActivity(intent);

                        }

                    }

                }

                @Override
                public void onThirdPartyRelatedPhoneNumberError(int errorCode, String
                        errorMessage) {

                    // A failed bind check shows the message, reports loginFail and stays on this
                    // screen.
                    LogUtils.w("check account bind fail, code:" + errorCode + ", error:" +
                            errorMessage);
                    ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
                    TudcInternal.getListeners().loginFail(errorCode, errorMessage);

                }
            });


        }

        @Override
        public void onTudcLoginError(int errorCode, String errorMessage) {

            // Codes 110002, 110003 and 110008 each get their own route; any other code only shows
            // its message.
            switch (errorCode) {

                // When loginType is 5, a social login opens registration with reg_type 1 and the
                // stored third-party data; any other login only shows the message.
                case 110002:

                    // a third-party login goes on to register
                    if (loginType == 5) {
                        Intent intent = new Intent();
                        intent.putExtra("reg_type", 1);
                        intent.putExtra("third_param", thirdPartParam);
                        intent.putExtra("gmail_address", thirdPartParam.gmail);
                        intent.setClass(LoginThirdActivity.this, RegisterPhoneActivity.class);
                        startActivity(intent);
                        break;
                    }
                    ToastUtil.showToast(getApplicationContext(), errorMessage);
                    break;

                // Shows the message and then opens the password screen with password_type 0, the
                // same screen as the find-password link.
                case 110003: {

                    ToastUtil.showToast(getApplicationContext(), errorMessage);
                    Intent intent = new Intent();
                    intent.putExtra("password_type", 0);
                    intent.setClass(LoginThirdActivity.this, ChangerPasswordActivity.class);
                    startActivity(intent);

                    break;
                }

                // Opens registration with reg_type 2 whatever the loginType, the same extras that
                // the unbound-account path sends.
                case 110008:

                    //third part account not bind,need register
                    Intent intent1 = new Intent();
                    intent1.putExtra("reg_type", 2);
                    intent1.putExtra("third_param", thirdPartParam);
                    intent1.putExtra("gmail_address", thirdPartParam.gmail);
                    intent1.setClass(LoginThirdActivity.this, RegisterPhoneActivity.class);
                    startActivity(intent1);

                    break;
                default:
                    ToastUtil.showToast(getApplicationContext(), errorMessage);
                    break;
            }
        }

    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.d("third login result, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Every result is passed to the third-party manager, whose login calls were given this
        // activity.
        TUDCSdk3rdInnerManager.getManager().onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // All three cancels run on every destroy, whether or not that provider was used.
        TUDCSdk3rdInnerManager.getManager().cancelLoginByFacebookListener();
        TUDCSdk3rdInnerManager.getManager().cancelLoginByGoogleListener();
        TUDCSdk3rdInnerManager.getManager().cancelLoginByTwitterListener();
    }
}
