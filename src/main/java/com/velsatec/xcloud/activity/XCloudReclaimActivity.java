/*
 * Password recovery screen. The user enters a username or an email address; a tap checks that the
 * input is not empty and that the network is connected, shows a progress dialog that cannot be
 * dismissed, and sends the request through UserAccount.reclaimPassword. The callback dismisses the
 * dialog and turns the result codes into toasts, closing the screen on success. A layout listener
 * scrolls the form to the bottom when the visible area shrinks, and the toolbar's home button
 * closes the screen.
 */
package com.velsatec.xcloud.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.CircleProgress_Utils;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.view.XuiProgressDialog;

/**
 * find password
 *
 */
public class XCloudReclaimActivity extends AppCompatActivity {

    private static final String TAG = "XCloudReclaimActivity";
    final Activity self = this;
    private EditText mUsername;
    private Button mReclaim;
    private UserAccount mUserAccount;
    /**
     * Both are filled at tap time, then split by reclaimPassword so that at most one of them is
     * non-empty when the request is sent.
     */
    private String mUsernameText;
    private String mEmailText;
    private Toolbar mToolbar;
    protected TextView mToolbarTitle;
    /**
     * A new dialog is created on each valid tap; the request callback dismisses it.
     */
    private XuiProgressDialog mDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xcloud_reclaim);
        initView();
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        Utils.setNavigationbarDarkMode(this, true);
        mUserAccount = new UserAccount(this);
        mUsername = (EditText) findViewById(R.id.username_xcloud_rec);
        mReclaim = (Button) findViewById(R.id.reclaim_xcloud);
        mReclaim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.reclaim_xcloud:
                        // The text is read when the button is tapped, not while it is typed.
                        mUsernameText = mUsername.getText().toString();
                        if (TextUtils.isEmpty(mUsernameText)) {
                            Utils.showToast(XCloudReclaimActivity.this,
                                    getString(R.string.password_email_null));
                            return;
                        }
                        if (Util.isConnected(XCloudReclaimActivity.this)) {
                            mDialog = Utils.getXuiProgressDialog(XCloudReclaimActivity.this,
                                    R.string.prompt,
                                    R.string.request_progress);
                            // The dialog cannot be closed by touching outside it or with the first
                            // back press, so it stays up until the callback dismisses it.
                            mDialog.setCancelable(false);
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.setOnKeyListener(keylistener);
                            Utils.showXuiProgressDialog(XCloudReclaimActivity.this, mDialog);
                            // The request starts only after the dialog is shown.
                            reclaimPassword();
                        } else {
                            Utils.showToast(XCloudReclaimActivity.this,
                                    getString(R.string.no_network_hint));
                            return;
                        }

                    default:
                        break;
                }
            }
        });
        final ScrollView reclaimScrollView = (ScrollView) findViewById(R.id.reclaim_scrollview);
        final View activityRootView = findViewById(R.id.reclaim_root_view);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // heightDiff is the root view's height minus this layout's height. At a
                        // density of 3, 30 dp is 90 px, so a 1920 px root over a 1100 px layout
                        // (diff 820) scrolls the form to the bottom.
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        if (heightDiff >= CircleProgress_Utils.dp2px(
                                XCloudReclaimActivity.this.getResources(), 30f)) {
                            reclaimScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }
                });

    }

    /**
     * Consumes the first back press (repeat count 0) so the progress dialog stays open; every
     * other key event is passed on.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    protected void reclaimPassword() {

        if (mUsernameText.contains("@")) {
            mEmailText = mUsernameText;
            mUsernameText = "";
        } else {
            mEmailText = "";
        }

        mUserAccount
                .reclaimPassword(mUsernameText, mEmailText, new HttpCallback() {
                    @Override
                    public void httpResult(HttpResult result) {
                        // The dialog is dismissed first, whatever the result.
                        mDialog.dismiss();
                        Log.e("dbg", String.valueOf(result.mErrorNo));
                        if (result.mErrorNo == 0) {
                            Utils.showToast(XCloudReclaimActivity.this,
                                    getString(R.string.reclaim_success));
                            finish();
                        } else if (result.mErrorNo == -5) {
                            switch (result.getStatus()) {
                                case 20:
                                case 21:
                                case 22:
                                case 6112:
                                case 6115:
                                    Utils.showToast(XCloudReclaimActivity.this,
                                            getString(R.string.account_is_not_exist));
                                    break;
                                case 13:
                                    Utils.showToast(XCloudReclaimActivity.this,
                                            getString(R.string.request_time_out));
                                    break;
                                case 2012:
                                    Utils.showToast(XCloudReclaimActivity.this,
                                            getString(R.string.unknow_error));
                                    break;
                                default:
                                    break;
                            }
                        } else if (result.mErrorNo == -3) {
                            Utils.showToast(XCloudReclaimActivity.this,
                                    getString(R.string.server_error));
                        } else if (result.mErrorNo == -1) {
                            // For -1 the connection is checked again, to tell a timeout apart from
                            // having no network. An mErrorNo not handled above shows no message.
                            if (Util.isConnected(XCloudReclaimActivity.this)) {
                                Utils.showToast(XCloudReclaimActivity.this,
                                        getString(R.string.request_time_out));
                            } else {
                                Utils.showToast(XCloudReclaimActivity.this,
                                        getString(R.string.no_network_hint));
                            }
                        }

                    }

                    @Override
                    public void httpUploadProcess(long upLoadSize) {
                    }

                    @Override
                    public void httpDownloadProcess(long downLoadSize) {
                    }
                });
    }

    /**
     * Home closes the screen; any other item returns false so default menu handling can run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }


    /**
     * The toolbar is optional. When present it becomes the action bar, its default title is
     * cleared and the custom title view shows the forgot-password text.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.reclaim_toolbar);
        if (mToolbar != null) {

            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(null);
            mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            mToolbarTitle.setText(R.string.forgot_password);

        }
    }

}
