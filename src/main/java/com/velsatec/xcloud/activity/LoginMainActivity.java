/*
 * Entry screen for signing in. On creation it asks for any missing storage read/write permissions
 * and then checks whether an account is already signed in; if one is, it opens the main cloud
 * screen and finishes. The login button starts either the account app's sign-in or a TUDC login,
 * and the register button starts the register action. A TUDC login success, and every onResume,
 * run the same sign-in check again, so coming back from any sign-in flow lands on the main screen
 * once signed in. The TUDC listeners are registered in onCreate and removed in onDestroy.
 */
package com.velsatec.xcloud.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatec.utils.PackageUtils;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.SDCardUtils;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.transsion.tudcui.TUDC;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:The Activity is a  get started page
 *
 */
public class LoginMainActivity extends Activity implements View.OnClickListener {


    private static final String TAG = "XCloud";
    /**
     * Request codes passed to startActivityForResult; there is no onActivityResult here, so the
     * outcome of those screens is picked up by the loginAction call in onResume.
     */
    public static final int REQUESTCODE_LOGIN = 0x01;
    public static final int REQUESTCODE_REGISTER = 0x02;
    public static final int REQUESTCODE_RECLAIM = 0x03;

    public static final int RESULTCODE_LOGIN = 0x04;
    public static final int RESULTCODE_REGISTER = 0x05;
    public static final int RESULTCODE_RECLAIM = 0x06;

    private TextView mLoginBtn;
    private TextView mRegisterBtn;

    /**
     * Storage permission request code; onRequestPermissionsResult closes the screen on denial only
     * for this code.
     */
    private static final int PERM_REQ_CODE = 1;

    public static final String LOGIN_ACTION = "com.velsatec.xcloud.xcloudlogin";
    public static final String REGISTER_ACTION = "com.velsatec.xcloud.xcloudregister";
    public static final String RECLAIM_ACTION = "com.velsatec.xcloud.xcloudreclaim";
    /**
     * Implicit action that opens the main cloud screen; loginAction starts it once a sign-in is
     * detected.
     */
    public static final String XCLOUD_MAIN_ACTION = "com.velsatec.xcloud.activity.XCloudMainActivity";

    /**
     * Written only on the xos path of loginAction; the TUDC path asks TUDC.isLogin directly.
     */
    private boolean isLogin = false;

    private LoginListener loginListener;
    private LogoutListener logoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.logD(TAG, "isDebugApk:" +  Utils.isDebugApk(LoginMainActivity.this));
        setContentView(R.layout.activity_main_login_register);
        Utils.setNavigationbarTransparent(this);
        initViews();
        // The permission request is asynchronous, so loginAction runs next without waiting for the
        // user's answer.
        checkStoragePermission(PERM_REQ_CODE);
        // An account that is already signed in is sent to the main screen here, before the
        // listeners are created; finish still leads to onDestroy, which unregisters them.
        loginAction();
        loginListener = new LoginListener() {
            @Override
            public void onSuccess(long l, String s) {
                MyLogger.logD("Test","Login success");
                // A successful TUDC login re-runs the sign-in check, which now passes and opens
                // the main screen.
                loginAction();
            }

            @Override
            public void onFail(int i, String s) {
                Log.i("Test","Login onFail");
            }
        };
        /**
         * the LogoutListener
         */
        logoutListener = new LogoutListener() {
            @Override
            public void onSuccess() {
                Log.i("Test", "logout onSuccess");
            }

            @Override
            public void onFail(int i, String s) {
                Log.i("Test", "logout onFail");
            }
        };

        // Paired with the unregister calls in onDestroy; without them TUDC would keep listeners
        // that reference this finished activity.
        TUDC.registerListener(loginListener);
        TUDC.registerListener(logoutListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the check each time the screen returns to the foreground, including after the
        // account or register screens close.
        loginAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TUDC.unregisterListener(loginListener);
        TUDC.unregisterListener(logoutListener);
    }

    /**
     * this method will initialize all views
     */
    private void initViews() {
        mLoginBtn = (TextView) findViewById(R.id.bt_login);
        mRegisterBtn = (TextView) findViewById(R.id.bt_register);
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mLoginBtn) {
            // Login is refused when SDCardUtils reports too little free space, and only the
            // warning dialog is shown.
            if (!SDCardUtils.hasEnoughSpace(LoginMainActivity.this)) {
                SDCardUtils.showSpaceWarningDialog(this);
                return;
            }
            // When XCloudApplications.xos is set, login goes through the com.velsatec.mi account
            // activity; otherwise it goes through TUDC.
            if(XCloudApplications.xos){
                Intent tmpIntent = PackageUtils.crateIntent(getApplicationContext(),"com.velsatec.mi.ACCOUNT","com.velsatec.mi");
                // A null intent means the account activity could not be resolved, so a toast is
                // shown instead.
                if(tmpIntent != null){
                    tmpIntent.putExtra("isFinish", true);
                    startActivityForResult(tmpIntent,REQUESTCODE_RECLAIM);
                }else{
                    Toast.makeText(this,getString(R.string.hiaccount_install),Toast.LENGTH_SHORT).show();
                }
            }else {
                /**
                 * start the TUDC login
                 */
                TUDC.login();
                Log.i("Test", "TUDC login started");
            }
        } else if (view == mRegisterBtn) {
            // Registration always goes through the register action, whatever the xos setting.
            startActivityForResult(new Intent(REGISTER_ACTION), REQUESTCODE_REGISTER);
        }
    }

    private void checkStoragePermission(int permReqCode) {
        /*
          read/write permission
         */
        MyLogger.logI(TAG, "checkStoragePermission");
        // Only missing permissions are collected, so the request can hold 0, 1 or 2 entries. For
        // example, read granted and write denied gives a one-element array, and nothing is
        // requested if both are granted.
        List<String> permList = new ArrayList<>();
        boolean request = false;
        if (!checkAccessReadStorage()) {
            permList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            request = true;
        }
        if (!checkAccessWriteStorage()) {
            permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            request = true;
        }
        if (request) {
            ActivityCompat.requestPermissions(this,
                    permList.toArray(new String[permList.size()]),
                    permReqCode);
        }
    }

    private boolean checkAccessReadStorage() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessWriteStorage() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is decided.
        if (grantResults.length == 0) {
            return;
        }
        MyLogger.logI(TAG, "onRequestPermissionsResult");
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            boolean reqRes = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // The loop ANDs every result, so a single denied permission makes granted false.
            granted = granted && reqRes;
            if (!reqRes) {
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permissions[i]);
            }
        }
        // Refusing either storage permission shows the deny toast and closes the screen.
        if (requestCode == PERM_REQ_CODE && !granted) {
            Utils.showToast(this,
                    getString(R.string.permission_deny_toast));
            finish();
        }
    }

    /**
     * login action
     */
    private void loginAction() {
        // Both branches do the same thing once signed in: they open the main screen and finish
        // this one. They differ only in where the sign-in state comes from, Utils.isLogin or
        // TUDC.isLogin.
        if (XCloudApplications.xos) {
            isLogin = Utils.isLogin(this);
            if (isLogin) {
                startActivity(new Intent(XCLOUD_MAIN_ACTION));
                finish();
            }
        }else {
            if (TUDC.isLogin()) {
                startActivity(new Intent(XCLOUD_MAIN_ACTION));
                finish();
            }
        }
    }
}
