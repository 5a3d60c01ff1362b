/*
 * Login screen built on CountryActivity. onCreate requests the storage, camera and phone-state
 * permissions when camera access is missing, inflates the layout and sets up the password field.
 * It prefills the username from the last saved "NAME" or from a "phone_number" extra, then calls
 * initViews. The login button validates the input, shows a loading dialog and chooses email, phone
 * or username login on TUDCSdkInnerManager from the form of the username. Every path reports to
 * loginListener, which exchanges the returned ticket for a token. If TudcInternal already reports
 * a login, onResume forwards to ProfileActivity, and a country change clears the username.
 */
package com.transsion.tudcui.activity.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.andexert.library.RippleView;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TudcInternal;
import com.transsion.tudcui.activity.CountryActivity;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.transsion.tudcui.activity.profile.RetrivePasswordActivity;
import com.transsion.tudcui.activity.register.RegisterActivity;
import com.transsion.tudcui.ticket.TicketExchanger;
import com.transsion.tudcui.listeners.RetriveTokenListener;
import com.transsion.tudcui.password.PasswordFieldHelper;
import com.transsion.tudcui.utils.TudUtils;

import java.util.regex.Pattern;

public class LoginActivity extends CountryActivity implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private RippleView registerButton;
    private RippleView loginButton;
    private RippleView forgetPwButton;
    private TextView promptView;
    private Dialog progressDialog;
    private int loginType = 4;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only CAMERA is checked, but all three permissions are requested with code 2; the result
        // reaches CountryActivity.onRequestPermissionsResult, which reruns country detection once
        // phone state is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                             Manifest.permission.READ_PHONE_STATE,
                    }, 2);
        }
        setContentView(R.layout.tudc_activity_login);

        // The helper installs a strength-check focus listener on et_password inside this frame.
        PasswordFieldHelper passwordFieldHelper = new PasswordFieldHelper(findViewById(R.id.framelayout_password));
        passwordFieldHelper.init();

        Intent intent= getIntent();
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            if(bundle!=null){
                phoneNumber=bundle.getString("phone_number");
            }

        }
        registerButton = findViewById(R.id.login_to_register);
        forgetPwButton = findViewById(R.id.login_to_forgetPw);
        passwordEdit = findViewById(R.id.et_password);
        // This removes the helper's focus listener, so the login screen shows no weak-password
        // warning on focus loss; it only works because it runs after passwordFieldHelper.init().
        passwordEdit.setOnFocusChangeListener(null);
        usernameEdit = findViewById(R.id.login_username);

        if(TudUtils.isRtlLanguage(this)) {
            passwordEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        // "NAME" holds the username saved on the last login attempt.
        SharedPreferencesUtil prefUtil = SharedPreferencesUtil.getInstance("TUDC");
        String lastLoginAccount = prefUtil.getString("NAME");
        usernameEdit.setText(lastLoginAccount);
        promptView = findViewById(R.id.textview_login_prompt);
        promptView.setText(R.string.login_prompt);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPwButton.setOnClickListener(this);
        // A passed phone number overrides the saved name and moves focus to the password.
        if(!TextUtils.isEmpty(phoneNumber)){
            usernameEdit.setText(phoneNumber);
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
        }
        // Runs last because initViews needs the inflated layout.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An existing session skips the login form entirely.
        if (TudcInternal.isLogin()) {
            finish();
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refills the form from the new intent; the country views are set directly, without
        // storing the values through TudUtils.
        if (intent.getStringExtra("phone_number") != null && intent.getStringExtra("phone_number").length()>0) {
            usernameEdit.setText(intent.getStringExtra("phone_number"));
            passwordEdit.setText(intent.getStringExtra("password"));
            ((TextView) findViewById(R.id.login_countryCode)).setText(intent.getStringExtra("country_code"));
            ((TextView) findViewById(R.id.login_country)).setText(intent.getStringExtra("country"));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.login_button) {
                // The length check comes first, so an empty password gets the length error, and
                // the empty test below only catches an empty username. For example, "abc" shows
                // the field error, while username "" with "abcdef" shows the toast.
                if(passwordEdit.getText().toString().length()<6){
                    passwordEdit.setError(getString(R.string.pwdlength_info_error));
                }
                else if ("".equals(usernameEdit.getText().toString()) || "".equals(passwordEdit.getText().toString())) {
                    ToastUtil.showToast(getString(R.string.info_error));
                } else {
                    if (!NetWorkUtil.isAvailable(this)) {
                        ToastUtil.showToast(R.string.network_unavailable);
                    } else {
                        loginType = 4;
                        String username = usernameEdit.getText().toString();
                        progressDialog = TudUtils.createLoadingDialog(this, getString(R.string.login_progress));
                        progressDialog.show();
                        // An email uses email login. A digits-only username of 8 to 20 characters
                        // uses phone login with the stored country code, so "0803123456" goes by
                        // phone. Any other username, including "12345", uses username login.
                        if (TudUtils.isValidEmail(username)) {
                            LogUtils.i("loginByEmail");

                            TUDCSdkInnerManager.getManager().loginByEmailAndPassword(usernameEdit.getText().toString(),
                                    passwordEdit.getText().toString(), loginListener);
                        } else if (isDigit(username)) {
                         if(username.length()<8||username.length()>20) {
                             loginByUsername();
                         } else{
                                LogUtils.i("loginByPhone");
                             TUDCSdkInnerManager.getManager().loginByPhoneAndPassword(usernameEdit.getText().toString(),
                                     TudUtils.getPhoneCountryCode(getApplicationContext()),passwordEdit.getText().toString() , loginListener);
                         }
                        } else {
                            loginByUsername();
                        }
                        // The username is saved as soon as the request starts, whether or not the
                        // login later succeeds.
                        SharedPreferencesUtil prefUtil = SharedPreferencesUtil.getInstance("TUDC");
                        prefUtil.putString("NAME", usernameEdit.getText().toString());

                    }
                }

        } else if (viewId == R.id.login_to_register) {
                Intent registIntent = new Intent();
                registIntent.setClass(this, RegisterActivity.class);
                startActivity(registIntent);

        } else if (viewId == R.id.login_to_forgetPw) {
                Intent intent = new Intent();
                intent.setClass(this, RetrivePasswordActivity.class);
                startActivity(intent);
        }
    }

    // true when the text consists of digits only
    private static boolean isDigit(String text) {
        // "*" also accepts the empty string, but an empty username is already rejected before this
        // is reached.
        return Pattern.compile("[0-9]*").matcher(text).matches();
    }

    /**
     * Shared by all three login calls; each outcome dismisses the progressDialog created in
     * onClick.
     */
    TudcInnerListener.TudcLoginListener loginListener = new TudcInnerListener.TudcLoginListener() {
        @Override
        public void onTudcLoginSuccess(String userId, String lastLoginTime, String nickname) {
            LogUtils.i("onTudcLoginSuccess");
            // The SDK login returns a user id that must be exchanged for a token before the
            // session counts as logged in.
            TicketExchanger.exchangeTicketForToken(userId, new RetriveTokenListener() {
                @Override
                public void onSuccess(long userId, String token) {
                    LogUtils.i("ticketToToken success");
                    // The session is recorded before finishing, so onResume of a relaunched login
                    // screen forwards to the profile.
                    TudcInternal.loginSuccess(userId, token);

                    finish();
                    progressDialog.dismiss();
                }

                @Override
                public void onFail(int code, String msg) {
                    LogUtils.i("ticketToToken fail");
                    ToastUtil.showToast(msg);
                    progressDialog.dismiss();
                    // A failed token exchange is reported to the registered listeners as a login
                    // failure, just like an SDK error.
                    TudcInternal.getListeners().loginFail(code, msg);
                }
            });
        }

        @Override
        public void onTudcLoginError(int errorCode, String msg) {
            LogUtils.i("onTudcLoginError");
            progressDialog.dismiss();
            TudcInternal.getListeners().loginFail(errorCode, msg);
            ToastUtil.showToast(msg);
        }
    };

    private int loginByUsername() {
            LogUtils.i("loginByUid");
            TUDCSdkInnerManager.getManager().loginByUsernameAndPassword(usernameEdit.getText().toString(), passwordEdit.getText().toString(), loginListener);
            return -1;
    }


    @Override
    protected final void onCountryChanged() {
        // Together with the password clearing in CountryActivity, a country change empties both
        // fields.
        usernameEdit.setText("");
    }
}
