/*
 * Shows a sign-in form for the cloud account, choosing a mirrored layout for right-to-left
 * locales, and on success returns RESULT_OK to the caller and closes. onClick checks the name and
 * password on the device, checks connectivity, shows a progress dialog and passes the credentials
 * to UserAccount.login with a callback. The callback dismisses the dialog and finishes when the
 * error number is 0. Otherwise it turns the error number and server status into a message code for
 * mHandler, which shows the matching toast. A registration started from here that returns
 * RESULT_OK also closes this screen through onActivityResult.
 */
package com.velsatec.xcloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.CircleProgress_Utils;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.view.XuiProgressDialog;

import java.util.Locale;

public class XCloudLoginActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes read by mHandler's switch; the values only need to be distinct, so their order
	 * does not matter.
	 */
	private static final int MESSAGE_INVALID_INPUT = 0;

	private static final int MESSAGE_EN_JSON_ERROR = 1;

	private static final int MESSAGE_NO_NETWORK = 2;

	private static final int MESSAGE_SERVER_ERROR = 3;
	
	private static final int MESSAGE_ACCOUNT_TOO_SHORT = 4;
	
	private static final int MESSAGE_ACCOUNT_NOT_EXIST = 6;
	
	private static final int MESSAGE_PASSWORD_TOO_SHORT = 5;
	
	private static final int MESSAGE_PASSWORD_ERROR = 7;
	
	private ScrollView mLoginScrollview;
	private UserAccount mUserAccount;
	private String name;
	private String password;
	private Button mRegister;
	private Button mLogin;
	private EditText mAccount;
	private EditText mPassword;
	/**
	 * Kept so the login callback can reach the activity's application context without qualifying
	 * the outer class.
	 */
	final Activity self = this;
	private Button mReclaim;
	private ImageView mBackBtn;
	/**
	 * Created anew for each login attempt; both the callback and onDestroy dismiss it if it is
	 * still showing.
	 */
	private XuiProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checks the default locale at creation, so a locale change only takes effect when the
		// activity is recreated.
		if(isRtl()){
			setContentView(R.layout.xcloud_login_rtl);
		}else{
			setContentView(R.layout.xcloud_login);
		}
		Utils.setNavigationbarTransparent(this);
		initViews();
	}
	
	private boolean isRtl() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	private void initViews(){
		mLoginScrollview=(ScrollView)findViewById(R.id.login_scrollview);
		mBackBtn=(ImageView)findViewById(R.id.tv_left);
		mBackBtn.setOnClickListener(this);
		mUserAccount = new UserAccount(this);
		mLogin=(Button)findViewById(R.id.login_xcloud);
		mRegister=(Button)findViewById(R.id.register_xcloud_login);
		mReclaim=(Button)findViewById(R.id.reclaim_xcloud_login);
		mAccount=(EditText)findViewById(R.id.name_xcloud);
		// Pre-fills the last saved user name and puts the cursor at its end; the selection is
		// skipped when nothing was saved.
		mAccount.setText(Utils.getLastUserName(XCloudLoginActivity.this));
		if(!TextUtils.isEmpty(mAccount.getText())){
		    mAccount.setSelection(mAccount.getText().toString().length());
		}
		mPassword=(EditText)findViewById(R.id.password_xcloud);
		// Resets the password field to the default typeface before masking it.
		mPassword.setTypeface(Typeface.DEFAULT);
		mPassword.setTransformationMethod(new PasswordTransformationMethod());
		mPassword.setOnClickListener(this);
		// The Done key only hides the soft keyboard and returns true to consume the action, so it
		// never starts a login; the user must still tap the login button.
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					return true;
				}
				return false;
			}
		});
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mReclaim.setOnClickListener(this);
		
		//add the method for keyboard
		final View activityRootView = findViewById(R.id.login_root_view);
		// Treats a drop in the activity root's height relative to the window root as the keyboard
		// being open.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Example: a window root of 1920 px and an activity root of 1200 px give 720,
				// which passes a threshold of a few dozen pixels and triggers the scroll.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				boolean pwdHasFocus = mPassword.hasFocus();
				MyLogger.logI("scl", "----onGlobalLayout heightDiff:"+heightDiff+" pwdHasFocus:"+pwdHasFocus);
				MyLogger.logI("scl", "----48dp:"+CircleProgress_Utils.dp2px(getResources(), 30));
				// keyboard is shown: scroll down and keep focus on the active field
				if (heightDiff >= Math.floor(CircleProgress_Utils.dp2px(getResources(), 30))) {
					mLoginScrollview.fullScroll(ScrollView.FOCUS_DOWN);
					// Reads the focus state captured before the scroll, so the field that was
					// active before fullScroll moved things keeps focus.
					if(pwdHasFocus){
                        mPassword.setFocusable(true);
                        mPassword.setFocusableInTouchMode(true);
						mPassword.requestFocus();
					}else{
                        mAccount.setFocusable(true);
                        mAccount.setFocusableInTouchMode(true);
						mAccount.requestFocus();
					}
				}
			}
		});
	}
	/**
	 * Created when the activity is constructed, so it handles messages on the main thread; the
	 * login callback posts codes here instead of showing toasts itself.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MESSAGE_INVALID_INPUT:
				MyLogger.logI("XCloud", "MESSAGE_INVALID_INPUT");
				Utils.showToast(XCloudLoginActivity.this, getString(R.string.account_password_not_right));
				break;
			case MESSAGE_EN_JSON_ERROR:
				Utils.showToast(XCloudLoginActivity.this, getString(R.string.request_time_out));
				break;
			case MESSAGE_NO_NETWORK:
				Utils.showToast(XCloudLoginActivity.this, getString(R.string.no_network_hint));
				break;
			case MESSAGE_SERVER_ERROR:
				Utils.showToast(XCloudLoginActivity.this, getString(R.string.server_error));
				break;
			case MESSAGE_ACCOUNT_TOO_SHORT:
				Utils.showToast(XCloudLoginActivity.this, getString(R.string.length_info_error));
				break;
			case MESSAGE_PASSWORD_TOO_SHORT:
				Utils.showToast(XCloudLoginActivity.this, getString(R.string.pwdlength_info_error));
				break;
			case MESSAGE_ACCOUNT_NOT_EXIST:
				Utils.showToast(XCloudLoginActivity.this, getString(R.string.account_is_not_exist));
			break;
			case MESSAGE_PASSWORD_ERROR:
				Utils.showToast(XCloudLoginActivity.this, getString(R.string.login_password_error));
			break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Dispatches on view id, except for the reclaim button, which is compared by reference.
		if(v.getId()==R.id.tv_left){
			onBackPressed();
		}else if(v.getId()==R.id.login_xcloud){
			name=mAccount.getText().toString();
			password=mPassword.getText().toString();
			// Both fields must be non-empty; otherwise a single toast about missing input is
			// shown.
			if(!"".equals(name)&&!"".equals(password)){
				// Names shorter than three characters are rejected here, before any network call,
				// with a toast shown directly rather than through mHandler.
				if(name.length()<3){
					Utils.showToast(this, getString(R.string.length_info_error));
				}else{
					if(Util.isConnected(getApplicationContext())){
						mProgressDialog = Utils.getXuiProgressDialog(this, R.string.login, R.string.is_loading_data);
						Utils.showXuiProgressDialog(this, mProgressDialog);
						// The two null arguments are passed as is; only the name and password come
						// from the form.
						mUserAccount.login(name, null,password, null, new HttpCallback(){

							@Override
							public void httpResult(HttpResult result) {
								// The dialog is dismissed before any branch, so it closes whether
								// the login succeeds or fails.
								if(mProgressDialog != null && mProgressDialog.isShowing()){
									mProgressDialog.dismiss();
								}
								//login success callback
								if(result.mErrorNo==0){
									setResult(Activity.RESULT_OK);
									finish();
								}
								else if(result.mErrorNo==-5){
									// With error number -5, the server status chooses the toast:
									// 6110 gives account-not-exist, 6112 gives wrong password,
									// 6127 gives server error. Any other status shows nothing.
									int status = result.getStatus();
									Log.e("gsk", "status--"+status);
									switch(status){
									case 6110:
										mHandler.sendEmptyMessage(MESSAGE_ACCOUNT_NOT_EXIST);
										break;
									case 6112:
										mHandler.sendEmptyMessage(MESSAGE_PASSWORD_ERROR);
										break;
										
									case 6127:
										mHandler.sendEmptyMessage(MESSAGE_SERVER_ERROR);
										// After a 6127 status the account is also logged out, in
										// addition to the toast.
										mUserAccount.logout();
										break;
									default:
										break;
									}
									Log.e("gsk", "code--"+result.mErrorNo);
								}else if(result.mErrorNo==-3){
									mHandler.sendEmptyMessage(XCloudLoginActivity.MESSAGE_SERVER_ERROR);
								}else if(result.mErrorNo==-1){
									// For -1, connectivity is checked again to tell a timeout
									// toast apart from a no-network toast.
									if(Util.isConnected(self.getApplicationContext())){
										mHandler.sendEmptyMessage(XCloudLoginActivity.MESSAGE_EN_JSON_ERROR);
									}else{
										mHandler.sendEmptyMessage(XCloudLoginActivity.MESSAGE_NO_NETWORK);
									}
								}
							}

							@Override
							public void httpUploadProcess(long uploadSize) {
								
							}

							@Override
							public void httpDownloadProcess(long downloadSize) {
								
							}
							
						});
    				} else {
    					// Reports no network through mHandler, and no progress dialog is created,
    					// so nothing needs dismissing.
    					mHandler.sendEmptyMessage(MESSAGE_NO_NETWORK);
    				}
				}
			}else{
				Utils.showToast(this, getString(R.string.password_email_null));
			}
		}else if(v.getId()==R.id.register_xcloud_login){
			// Request code 2 is the one onActivityResult matches to close this screen after a
			// successful registration.
			startActivityForResult(new Intent("com.velsatec.xcloud.xcloudregister"), 2);
		}else if(v==mReclaim){
			// Starts the reclaim screen without a request code, so its result never closes this
			// activity.
			startActivity(new Intent("com.velsatec.xcloud.xcloudreclaim"));
		}else if(v == mPassword){

		}
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // Dismisses a dialog left open when the activity is destroyed during a login request.
	    if(mProgressDialog != null && mProgressDialog.isShowing()){
	        mProgressDialog.dismiss();
	        mProgressDialog = null;
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Passes a registration's RESULT_OK on to this activity's caller, as if the user had
	    // signed in here.
	    if(requestCode == 2 && resultCode == Activity.RESULT_OK){
	        setResult(Activity.RESULT_OK);
	        finish();
	    }
	}
	
}
