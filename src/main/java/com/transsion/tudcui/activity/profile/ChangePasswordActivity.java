/*
 * Lets a signed-in user change their password. The new password is checked locally first, then
 * network availability is checked. After that the old password is verified through the SDK
 * manager, and only inside that success callback is the change itself requested. A successful
 * change logs the user out and opens the login screen. A single progress dialog is shown before
 * the chained calls and dismissed in each terminal callback.
 */
package com.transsion.tudcui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TudcInternal;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.password.PasswordFieldHelper;
import com.transsion.tudcui.utils.TudUtils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordEdit;

    private EditText newPasswordEdit;

    private Dialog   progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_acitvity_change_password);
        findViewById(R.id.change_password_back).setOnClickListener(this);
        findViewById(R.id.change_button).setOnClickListener(this);
        // Both containers hold a field with the same id, so each lookup goes through its own
        // container.
        oldPasswordEdit = (EditText) findViewById(R.id.framelayout_password).findViewById(R.id.et_password);
        newPasswordEdit = (EditText) findViewById(R.id.framelayout_password_new).findViewById(R.id.et_password);
        if (TudUtils.isRtlLanguage(this)) {

            oldPasswordEdit.setGravity(8388629);
            newPasswordEdit.setGravity(8388629);
        }
        oldPasswordEdit.setHint(R.string.old_password);
        newPasswordEdit.setHint(R.string.new_password);
        // Each helper gets the whole container, not just the text field.
        new PasswordFieldHelper(findViewById(R.id.framelayout_password)).init();
        new PasswordFieldHelper(findViewById(R.id.framelayout_password_new)).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // There is no return after finish, but the ids differ, so the next check cannot also
        // match.
        if (v.getId() == R.id.change_password_back) {
            TudUtils.hideKeyboard(ChangePasswordActivity.this);
            finish();
        }

        if (v.getId() == R.id.change_button) {
            // Requires at least one lowercase letter and one digit anywhere, so "abcdef" and
            // "ABC123" are both rejected as weak.
            if (!newPasswordEdit.getText().toString().matches(".*?[a-z]+.*?")
                    || !newPasswordEdit.getText().toString().matches(".*?[\\d]+.*?")) {
                ToastUtil.showToast(getString(R.string.password_too_weak));
                return;
            }
            // Runs after the strength check, so "a1" passes strength but then fails here with a
            // field error.
            if (newPasswordEdit.getText().toString().length() < 6) {
                newPasswordEdit.setError(getString(R.string.pwdlength_info_error));
                return;
            }

            // Checked after local validation, so the progress dialog only appears when a request
            // will actually be sent.
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(R.string.network_unavailable);
                return;
            }
            progressDialog = TudUtils.createLoadingDialog(ChangePasswordActivity.this, getString(R.string.modify_progress));
            progressDialog.show();
            // Modification is nested in the verify-success callback, so an old password that fails
            // verification never reaches modifyPassword.
            TUDCSdkInnerManager.getManager().passwordVerifyForResetPassword(oldPasswordEdit.getText().toString(),
                    new TudcInnerListener.TudcPasswordVerifyListener() {
                        @Override
                        public void onPasswordVerifySuccess() {
                            LogUtils.i("onPasswordVerifySuccess");
                            // The fields are read again at callback time, so their current
                            // contents are sent.
                            TUDCSdkInnerManager.getManager().modifyPassword(oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString(),
                                    new TudcInnerListener.TudcPasswordModifyListener() {
                                        @Override
                                        public void onPasswordModifySuccess() {
                                            LogUtils.i("onPasswordModifySuccess");
                                            // Logout comes before opening the login screen, and
                                            // finish removes this screen so Back does not return
                                            // to it.
                                            TudcInternal.logout();
                                            progressDialog.dismiss();
                                            finish();
                                            Intent localMyintent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                            startActivity(localMyintent);
                                        }

                                        @Override
                                        public void onPasswordModifyError(int code, String error) {
                                            LogUtils.i("onPasswordModifyError");
                                            // The server's error text is shown as-is, and the user
                                            // stays on this screen to retry.
                                            progressDialog.dismiss();
                                            ToastUtil.showToast(error);
                                        }
                                    });
                        }

                        @Override
                        public void onPasswordVerifyError(int code, String error) {
                            LogUtils.i("onPasswordVerifyError");
                            // Verification failure ends the chain here, without a modify call.
                            progressDialog.dismiss();
                            ToastUtil.showToast(error);
                        }
                    });
        }
    }
}
