/*
 * Client-side account layer of the SDK. It builds HTTP requests for captcha, validation,
 * registration, password recovery, login, profile and head-portrait calls, queues them on the
 * shared HttpHelper, and parses each JSON reply inside a per-request response handler. Successful
 * login, credential sync and profile calls save their results through three content providers,
 * each holding a single row with _id 1, which getUserCredential, getUserInfo and getExtraInfo read
 * back. Calls that need the user's id and token read the stored credential first, so a login must
 * have succeeded earlier; otherwise they report -8 straight away through the callback. Handlers
 * record outcomes in the HttpResult they receive, and the picture helpers copy image bytes into
 * app-private files named after the stored e-mail.
 */
package com.velsatec.misdk.account;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.velsatec.mi.aidl.AIDLAccountService;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpHelper;
import com.velsatec.misdk.http.HttpParam;
import com.velsatec.misdk.http.HttpResponseHandler;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount {

    private static final String TAG = "UserAccount";
    private ServiceConnection connection;
    /**
     * Authority of the credentials provider. ACCOUNT_CONTENT_URI below is built from it, while the
     * user and extra URIs spell out their authorities in full.
     */
    private String AUTHORITY = "com.velsatec.misdk.account.AccountProvider";

    /**
     * Each of the three URIs addresses a table that this class treats as holding one row with _id
     * 1. Reads query "_id=?" with "1", and writes target the "/1" item URI.
     */
    private String ACCOUNT_CONTENT_URI = "content://"
            + AUTHORITY + "/accounts";
    private String USER_CONTENT_URI = "content://com.velsatec.misdk.account.UserProvider/user";
    private String EXTRA_CONTENT_URI = "content://com.velsatec.misdk.account.ExtraProvider/extra";

    private Context mContext;
    private HttpHelper mHttpHelper;
    private ContentResolver contentResolver;
    /**
     * Source of the optional Cookie header. Several requests attach mSessionId only when it is
     * non-null, and the login, sync, upload and profile requests attach none at all.
     */
    private SessionInfo mSessionInfo;

    /**
     * The helper comes from HttpHelper.getHttpHelper(), so every instance queues on whatever
     * helper that factory returns. The resolver is cached for all provider reads and writes below.
     */
    public UserAccount(Context context) {
    	this.mContext = context;
        this.mHttpHelper = HttpHelper.getHttpHelper();
        contentResolver = mContext.getContentResolver();
        mSessionInfo = new SessionInfo();
    }

    /**
     * Fetches the last download, upload and login times for the stored user. Without a stored
     * credential it skips the network and calls httpCallback.httpResult directly with -8.
     */
    public void getLastTimeInfo(HttpCallback httpCallback) {
    	UserCredential mUserCredential = getUserCredential();
    	if (mUserCredential != null) {
    		HttpParam httpParam = new HttpParam();
        	httpParam.setMethod(2)
        	.setScheme(Configuration.getServerScheme())
    		.setHost(Configuration.getServerAddress())
    		.setPort(Configuration.getServerPort())
    		.setPath("/common/getUserOperateTime")
    		.addForm("userid", mUserCredential.mUserId)
    		.addForm("token", mUserCredential.mToken)
    		.setResponseHandler(new HttpResponseHandler() {
    			
    			@Override
    			public void handler(HttpResult httpResult,
    					CloseableHttpResponse httpResponse) {
    				// A nonzero mErrorNo on entry means the transport already failed. The body is
    				// read only when it is 0.
    				if (httpResult.mErrorNo == 0) {
    					String responseContent = getChunkedContent(httpResponse);
    					L.e(TAG, "getUserOperateTime--" + responseContent);
    					if (responseContent != null) {
    						try {
								JSONObject json = new JSONObject(responseContent);
								int status = json.getInt("status");
								// Only status 1 counts as success. Any other value is kept through
								// setStatus and marked -5, so a caller can tell a server refusal
								// from a parse failure (-3) or an empty body (-4).
								if (status == 1) {
									json = json.getJSONObject("data");
									UserTimeInfo mTimeInfo = new UserTimeInfo();
									// Each time string passes through Util.strToFormat. A missing
									// key makes getString throw, which lands in the catch and
									// yields -3 with no result object set.
									mTimeInfo.setLastDownloadTime(Util.strToFormat(json.getString("lastDownloadTime")));
									mTimeInfo.setLastUploadTime(Util.strToFormat(json.getString("lastUploadTime")));
									mTimeInfo.setLastLoginTime(Util.strToFormat(json.getString("lastLoginTime")));
									httpResult.setResultObject(mTimeInfo);
								} else {
									httpResult.setStatus(status);
									httpResult.mErrorNo = -5;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								httpResult.mErrorNo = -3;
							}
    					} else {
    						httpResult.mErrorNo = -4;
						}
    				} else if (!Util.isConnected(mContext)){
    					httpResult.mErrorNo = -7;
    				}
    			}
    			
    		})
    		.setCallback(httpCallback);
        	if (mSessionInfo.mSessionId != null) {
        		httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
			}
        	mHttpHelper.addRequest(httpParam);
		} else {
			// This -8 result is delivered inside the call itself, before any network activity, so
			// the callback runs on the caller's own thread here.
			HttpResult mHttpResult = new HttpResult();
			mHttpResult.mErrorNo = -8;
			httpCallback.httpResult(mHttpResult);
		}
    }

    /**
     * 生成验证码
     */
    public void genCaptcha(HttpCallback httpCallback) {
    	// There is no setMethod call here, unlike the form-posting methods, so the request keeps
    	// HttpParam's default method. The body is decoded as an image rather than as JSON.
    	HttpParam httpParam = new HttpParam();
    	httpParam.setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath("/public/util/genimage")
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					Bitmap responseBitmap = getBitmapContent(httpResponse);    					
					// A body that getBitmapContent cannot turn into a Bitmap yields -9. On success
					// the Bitmap becomes the result object.
					if (responseBitmap != null) {
						httpResult.setResultObject(responseBitmap);
					} else {
						httpResult.mErrorNo = -9;
					}
				} else if (!Util.isConnected(mContext)){
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
    	if (mSessionInfo.mSessionId != null) {
    		httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
    	mHttpHelper.addRequest(httpParam);
    }

    /**
     * 验证邮箱
     * @param String email
     * @param HttpCallback httpCallback
     */
    public void validateEmail(String email, HttpCallback httpCallback) {
        // Asks the server whether the e-mail is acceptable. No result object is set, so the
        // outcome is carried only by mErrorNo and the status.
        HttpParam httpParam = new HttpParam();
        httpParam.setMethod(2)
        .setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath("/account/validateEmail")
		.addForm("email", email)
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					String responseContent = getChunkedContent(httpResponse);
					L.e(TAG, "validateEmail--" + responseContent);
					if (responseContent != null) {
						try {
							JSONObject json = new JSONObject(responseContent);
							int status = json.getInt("status");
							// The success status here is 10, not the 1 used by most other calls.
							// For example, a reply {"status":1} is reported as -5 with status 1.
							if (status != 10) {
								httpResult.mErrorNo = -5;
								httpResult.setStatus(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							httpResult.mErrorNo = -3;
						}
					} else {
						httpResult.mErrorNo = -4;
					}
				} else if (!Util.isConnected(mContext)){
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
        if (mSessionInfo.mSessionId != null) {
        	httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
        mHttpHelper.addRequest(httpParam);
    }

    /**
     * 验证用户名
     * @param String username
     * @param HttpCallback httpCallback
     */
    public void validateUserName(String username, HttpCallback httpCallback) {
        // Same flow as validateEmail, for a username posted to a different path.
        HttpParam httpParam = new HttpParam();
        httpParam.setMethod(2)
        .setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath("/account/validateUsername")
		.addForm("username", username)
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					String responseContent = getChunkedContent(httpResponse);
					L.e(TAG, "validateUserName--" + responseContent);
					if (responseContent != null) {
						try {
							JSONObject json = new JSONObject(responseContent);
							
							int status = json.getInt("status");
							// Success for the username check is status 19. Every other status,
							// including 1, becomes -5 with that status stored.
							if (status != 19) {
								httpResult.mErrorNo = -5;
								httpResult.setStatus(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							httpResult.mErrorNo = -3;
						}
					} else {
						httpResult.mErrorNo = -4;
					}
				} else if (!Util.isConnected(mContext)){
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
        if (mSessionInfo.mSessionId != null) {
        	httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
    	mHttpHelper.addRequest(httpParam);
    }

    /**
     * 通过邮箱发送验证码
     * @param String email
     * @param String captcha
     * @param HttpCallback httpCallback
     */
    public void sendValidateEmail(String email, String captcha, HttpCallback httpCallback) {
        // Posts the e-mail together with the captcha answer typed by the user. Status 1 is success
        // and anything else is -5; nothing is stored locally.
        HttpParam httpParam = new HttpParam();
        httpParam.setMethod(2)
        .setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath("/account/sendEmail")
		.addForm("email", email)
		.addForm("captcha", captcha)
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					String responseContent = getChunkedContent(httpResponse);
					L.e(TAG, "sendEmail--" + responseContent);
					if (responseContent != null) {
						try {
							JSONObject json = new JSONObject(responseContent);
							int status = json.getInt("status");
							if (status != 1) {
								httpResult.mErrorNo = -5;
								httpResult.setStatus(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							httpResult.mErrorNo = -3;
						}
					} else {
						httpResult.mErrorNo = -4;
					}
				} else if (!Util.isConnected(mContext)){
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
        if (mSessionInfo.mSessionId != null) {
        	httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
        mHttpHelper.addRequest(httpParam);
    }

    /**
     * 用户注册，有Language
     * @param email
     * @param password
     * @param username
     * @param language
     * @param channel
     * @param httpCallback
     */
    public int register(String email, String password, String username,
            String language, String channel, HttpCallback httpCallback) {
        // The channel field is added only when non-null, and before the builder chain, so it
        // precedes the other form fields. The returned 0 does not reflect the outcome, which
        // arrives through httpCallback.
        HttpParam httpParam = new HttpParam();
        if (channel != null) {
			httpParam.addForm("channel", channel);
		}
        httpParam.setMethod(2)
        .setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath("/account/registerAction")
		.addForm("email", email)
		.addForm("password", password)
		.addForm("username", username)
		.addForm("language", language)
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					String responseContent = getChunkedContent(httpResponse);
					if (responseContent != null) {
						try {
							// A successful registration stores nothing locally. getUserCredential
							// stays unchanged until a login call succeeds.
							JSONObject json = new JSONObject(responseContent);
							int status = json.getInt("status");
							if (status != 1) {
								httpResult.mErrorNo = -5;
								httpResult.setStatus(status);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							httpResult.mErrorNo = -3;
						}
					} else {
						httpResult.mErrorNo = -4;
					}
				} else if (!Util.isConnected(mContext)){
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
        if (mSessionInfo.mSessionId != null) {
        	httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
        mHttpHelper.addRequest(httpParam);
        return 0;
    }

    /**
     * 用户注册
     * @param email
     * @param password
     * @param username
     * @param channel
     * @param HttpCallback httpCallback
     */
    public int register(String email, String password, String username, String channel,
            HttpCallback httpCallback) {
    	// Same request as the overload with a language, minus the language field. This variant
    	// also logs the raw reply.
    	HttpParam httpParam = new HttpParam();
    	if (channel != null) {
			httpParam.addForm("channel", channel);
		}
        httpParam.setMethod(2)
        .setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath("/account/registerAction")
		.addForm("email", email)
		.addForm("password", password)
		.addForm("username", username)
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					String httpContent = getChunkedContent(httpResponse);
					L.e(TAG, "registerAction--" + httpContent);
					if (httpContent != null) {
						try {
							JSONObject json = new JSONObject(httpContent);
							int status = json.getInt("status");
							if (status != 1) {
								httpResult.mErrorNo = -5;
								httpResult.setStatus(status);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							httpResult.mErrorNo = -3;
						}
					} else {
						httpResult.mErrorNo = -4;
					}
				} else if (!Util.isConnected(mContext)){
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
        if (mSessionInfo.mSessionId != null) {
        	httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
        mHttpHelper.addRequest(httpParam);
        return 0;
    }

    /**
     * 找回密码
     * @param String username
     * @param String email
     * @param HttpCallback httpCallback
     */
    public void reclaimPassword(String username, String email, HttpCallback httpCallback) {
        // Posts username and e-mail for password recovery. Status 1 is success, and no local state
        // changes either way.
        HttpParam httpParam = new HttpParam();
        
        httpParam.setMethod(2)
        .setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath("/account/findpassword_new")
		.addForm("username", username)
		.addForm("email", email)
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					String responseContent = getChunkedContent(httpResponse);
					L.e(TAG, "findpassword--" + responseContent);
					if (responseContent != null) {
						try {
							JSONObject json = new JSONObject(responseContent);
							int status = json.getInt("status");
							if (status != 1) {
								httpResult.mErrorNo = -5;
								httpResult.setStatus(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							httpResult.mErrorNo = -3;
						}
					} else {
						httpResult.mErrorNo = -4;
					}
				} else if (!Util.isConnected(mContext)){
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
        if (mSessionInfo.mSessionId != null) {
        	httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
        mHttpHelper.addRequest(httpParam);
    }

    /**
     * 用户登录
     * @param username
     * @param country
     * @param password
     * @param loginType
     * @param httpCallback
     */
    public int login(String username, String country,
            String password, String loginType, HttpCallback httpCallback) {
        // Logs in through the /xaccount/api endpoint, sending phoneCountryCode and loginType only
        // when given. No Cookie header is sent. On success it overwrites all three stored rows:
        // credential, user info and extra info. It returns 0 whatever the outcome.
        HttpParam httpParam = new HttpParam();
        if (country != null) {
            httpParam.addForm("phoneCountryCode", country);
        }
        if (loginType != null) {
            httpParam.addForm("loginType", loginType);
        }
        L.e("login--username--" + username);
        // "mcd" is sent twice with the same value: once as a query parameter through addParam and
        // once as a form field through addForm.
        httpParam.setMethod(2)
        .setScheme(Configuration.getServerScheme())
        .setHost(Configuration.getServerAddress())
        .setPort(Configuration.getServerPort())
        .addForm("username", username)
        .addParam("mcd", "11005")
        .addForm("password", password)
        .addForm("mcd", "11005")
        .setPath("/xaccount/api")
        .setResponseHandler(new HttpResponseHandler() {

        	@Override
        	public void handler(HttpResult httpResult,
        			CloseableHttpResponse httpResponse) {
        		if (httpResult.mErrorNo == 0) {
        			String responseContent = getChunkedContent(httpResponse);
        			if (responseContent != null) {
        				try {
        					JSONObject json = new JSONObject(responseContent);
        					// This endpoint reports its outcome in "code" rather than "status".
        					// Code 1 is success; other values are stored through setStatus along
        					// with -5.
        					int code = json.getInt("code");
        					if (code == 1) {
        						json = json.getJSONObject("data");
        						UserCredential mUserCredential = new UserCredential();
        						// The opt getters never throw for absent keys. A missing userid
        						// gives optLong's 0, so mUserId becomes "0", and a missing string
        						// becomes "" (email names "" as its default explicitly).
        						mUserCredential.mUserId = json.optLong("userid") + "";
        						mUserCredential.mName = json.optString("username");
        						mUserCredential.mEmail = json.optString("email", "");
        						mUserCredential.mToken = json.optString("token");
        						mUserCredential.mRegisterTime = json.optLong("registerTime") + "";
        						
        						UserInfo mUserInfo = new UserInfo();
        						mUserInfo.name = json.optString("username");
        						mUserInfo.address = json.optString("address");
        						mUserInfo.age = json.optString("birth");
        						mUserInfo.gender = json.optInt("gender");
        						mUserInfo.headPortraitUrl = json.optString("headPortraitUrl");
        						// The "usernameupdate" value reaches the caller as the result
        						// message and is not part of the stored profile.
        						httpResult.setMessage(json.optString("usernameupdate"));
        						
        						ExtraInfo mExtraInfo = new ExtraInfo();
        						mExtraInfo.auth = json.optString("auth");
        						mExtraInfo.memberId = json.optString("memberId");
        						mExtraInfo.saltkey = json.optString("saltkey");
        						mExtraInfo.isAvatar = json.optInt("isAvatar");
        						mExtraInfo.sysAuthkey = json.optString("sysAuthkey");
        						mExtraInfo.hasSign = json.optInt("hasSign");
        						
        						// The writes run only after every field has been read, so a
        						// JSONException from getJSONObject("data") leaves the stored rows
        						// untouched. Each update catches its own exceptions, so one failed
        						// write does not stop the next.
        						updateUserCredential(mUserCredential);
        						updateUserInfo(mUserInfo);
        						updateExtraInfo(mExtraInfo);
        					} else {
        						httpResult.mErrorNo = -5;
        						httpResult.setStatus(code);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        					httpResult.mErrorNo = -3;
        				}
        			} else {
        				httpResult.mErrorNo = -4;
        			}
        		} else if (!Util.isConnected(mContext)) {
        			httpResult.mErrorNo = -7;
        		}
        	}
        })
        .setCallback(httpCallback);
        mHttpHelper.addRequest(httpParam);
        return 0;
    }

    /**
     * 不需要country
     * @param String username
     * @param String password
     * @param String loginType
     * @param HttpCallback httpCallback
     */
    public int login(String username, String password, String loginType,
            HttpCallback httpCallback) {
        // Login through /login, which uses the "status" field. Strict getString and getInt reads
        // mean any missing key aborts with -3 before anything is stored. ExtraInfo is not
        // refreshed, so a previously stored extra row stays as it was.
        HttpParam httpParam  = new HttpParam();
        if (loginType != null) {
            httpParam.addForm("loginType", loginType);
        }
        httpParam.setMethod(2)
        .setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath("/login")
		.addForm("username", username)
		.addForm("password", password)
		.setResponseHandler(new HttpResponseHandler() {

			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					String responseContent = getChunkedContent(httpResponse);
					if (responseContent != null) {
						UserCredential mUserCredential = new UserCredential();
						UserInfo mUserInfo = new UserInfo();
						try {
							JSONObject json = new JSONObject(responseContent);
							int status = json.getInt("status");
							if (status == 1) {
								json = json.getJSONObject("data");

								mUserCredential.mEmail = json.getString("email");
								mUserCredential.mToken = json.getString("token");
								mUserCredential.mUserId = json.getString("userid");
								mUserCredential.mName = json.getString("username");
								mUserCredential.mLastVisit = json.getString("lastVisit");
								mUserCredential.mMemberId = json.getString("memberId");
								mUserCredential.mRegisterTime = json.getString("registerTime");
								
								mUserInfo.name = json.getString("username");
								mUserInfo.gender = -1;
								mUserInfo.age = json.getString("birth");
								mUserInfo.gender = json.getInt("gender");
								mUserInfo.headPortraitUrl = json.getString("headPortraitUrl");
								mUserInfo.address = json.getString("address");
								
								// Credential and profile are replaced as whole rows. Fields this
								// reply lacks, such as user_type and headPortraitMd5, are written
								// from the freshly created objects rather than kept from the old
								// rows.
								updateUserCredential(mUserCredential);
								updateUserInfo(mUserInfo);
							}  else {
								httpResult.mErrorNo = -5;
								httpResult.setStatus(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							httpResult.mErrorNo = -3;
						}
					} else {
						httpResult.mErrorNo = -4;
					}
				} else if (!Util.isConnected(mContext)) {
					
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
        
        mHttpHelper.addRequest(httpParam);
        return 0;
    }

    /**
     * Reads the extra row with _id 1. It returns null when the provider gives no cursor or no row;
     * any exception during the query or the column reads is logged and also yields null.
     */
    public ExtraInfo getExtraInfo() {
    	ExtraInfo mExtraInfo = null;
    	try {
    		Cursor cursor = contentResolver.query(Uri.parse(EXTRA_CONTENT_URI), null, "_id=?", new String[]{"1"}, null);
    		if (cursor != null) {
    			// moveToFirst followed by isAfterLast is the empty check. On an empty cursor the
    			// position ends past the last row, so no object is created.
    			cursor.moveToFirst();
    			if (!cursor.isAfterLast()) {
    				mExtraInfo = new ExtraInfo();
    				mExtraInfo.auth = cursor.getString(cursor.getColumnIndex("auth"));
    				mExtraInfo.memberId = cursor.getString(cursor.getColumnIndex("memberId"));
    				mExtraInfo.saltkey = cursor.getString(cursor.getColumnIndex("saltkey"));
    				mExtraInfo.sysAuthkey = cursor.getString(cursor.getColumnIndex("sysAuthkey"));
    				mExtraInfo.hasSign = cursor.getInt(cursor.getColumnIndex("hasSign"));
    				mExtraInfo.isAvatar = cursor.getInt(cursor.getColumnIndex("isAvatar"));
				}
    			cursor.close();
    		}
		} catch (Exception e) {
			L.e("Exception--" + e.toString());
			mExtraInfo = null;
		}
    	return mExtraInfo;
    }

    /**
     * Replaces row 1 by deleting it and then inserting a new row with an explicit _id of 1. If the
     * insert throws after the delete, the table is left without a row, and getExtraInfo returns
     * null until the next successful write.
     */
    private void updateExtraInfo(ExtraInfo mExtraInfo) {
    	try {
			contentResolver.delete(Uri.parse(EXTRA_CONTENT_URI + "/1"), null, null);
			
			ContentValues value = new ContentValues();
			value.put("_id", 1);
			value.put("auth", mExtraInfo.auth);
			value.put("memberId", mExtraInfo.memberId);
			value.put("saltkey", mExtraInfo.saltkey);
			value.put("sysAuthkey", mExtraInfo.sysAuthkey);
			value.put("hasSign", mExtraInfo.hasSign);
			value.put("isAvatar",mExtraInfo.isAvatar);
			
			contentResolver.insert(Uri.parse(EXTRA_CONTENT_URI + "/1"), value);
		} catch (Exception e) {
			L.e("Exception--" + e.toString());
		}
    }

    /**
     * Refreshes the stored credential from the server using the current user id and token. It
     * returns -1, and reports -8 through the callback at once, when no credential is stored;
     * otherwise it returns 0 once the request is queued.
     */
    public int syncUserCredential(HttpCallback httpCallback) {
        int errorNo = 0;
        UserCredential credential = getUserCredential();
        if (credential != null) {
            HttpParam httpParam = new HttpParam();
        	httpParam.setMethod(2)
        	.setScheme(Configuration.getServerScheme())
			.setHost(Configuration.getServerAddress())
			.setPort(Configuration.getServerPort())
			.setPath("/account/getUserCrendital")
			.addForm("userid", credential.mUserId)
			.addForm("token", credential.mToken)
			.setResponseHandler(new HttpResponseHandler() {
				
				@Override
				public void handler(HttpResult httpResult,
						CloseableHttpResponse httpResponse) {
					if (httpResult.mErrorNo == 0) {
						String responseContent = getChunkedContent(httpResponse);
						L.e(TAG, "getUserCrendital--" + responseContent);
						if (responseContent != null) {
							UserCredential mUserCredential = new UserCredential();
							try {
								JSONObject json = new JSONObject(responseContent);
								int status = json.getInt("status");
								if (status == 1) {
									json = json.getJSONObject("data");
									// The replacement row carries only usertype, email, token,
									// userid, name and userstatus. Last visit, member id and
									// register time from the earlier login are not copied over, so
									// they are written from the new object, whose other fields are
									// never set here.
									mUserCredential.mUserType = json.getInt("usertype");
									mUserCredential.mEmail = json.getString("email");
									mUserCredential.mToken = json.getString("token");
									mUserCredential.mUserId = json.getString("userid");
									mUserCredential.mName = json.getString("name");
									mUserCredential.mUserStatus = json.getInt("userstatus");
									updateUserCredential(mUserCredential);
								}  else {
									httpResult.mErrorNo = -5;
									httpResult.setStatus(status);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								httpResult.mErrorNo = -3;
							}
						} else {
							httpResult.mErrorNo = -4;
						}
					} else if (!Util.isConnected(mContext)) {
						httpResult.mErrorNo = -7;
					}
				}
			})
			.setCallback(httpCallback);
            mHttpHelper.addRequest(httpParam);
        } else {
        	HttpResult mHttpResult = new HttpResult();
        	mHttpResult.mErrorNo = -8;
        	httpCallback.httpResult(mHttpResult);
        	errorNo = -1;
        }
        return errorNo;
    }

    /**
     * The single source of login state for this class. Null means no row, no cursor or a failed
     * read, and every authenticated call treats null as not logged in. The column names must stay
     * in step with updateUserCredential.
     */
    public UserCredential getUserCredential() {
    	UserCredential mUserCredential = null;
    	try {
            Cursor cursor = contentResolver.query(Uri.parse(ACCOUNT_CONTENT_URI),
            		null, "_id=?", new String[]{"1"}, null);
    		if (cursor != null) {
    			L.e(TAG, "getUserCredential_count=" + cursor.getCount());
    			cursor.moveToFirst();
    			if (!cursor.isAfterLast()) {
    				mUserCredential = new UserCredential();
    				mUserCredential.mEmail = cursor.getString(cursor.getColumnIndex("email"));
    				mUserCredential.mToken = cursor.getString(cursor.getColumnIndex("token"));
    				mUserCredential.mUserId = cursor.getString(cursor.getColumnIndex("user_id"));
    				mUserCredential.mName = cursor.getString(cursor.getColumnIndex("user_name"));
    				mUserCredential.mUserType = cursor.getInt(cursor.getColumnIndex("user_type"));
    				mUserCredential.mUserStatus = cursor.getInt(cursor.getColumnIndex("user_status"));
    				mUserCredential.mLastVisit = cursor.getString(cursor.getColumnIndex("last_visit"));
    				mUserCredential.mMemberId = cursor.getString(cursor.getColumnIndex("member_id"));
    				mUserCredential.mRegisterTime = cursor.getString(cursor.getColumnIndex("register_time"));
    			}
    			cursor.close();
    		}
    	} catch (Exception e) {
			L.e("Exception--" + e.toString());
			mUserCredential = null;
		}
    	return mUserCredential;
    }

    /**
     * Same read pattern as getUserCredential, for the profile row. Its column names match those
     * written by updateUserInfo.
     */
    public UserInfo getUserInfo() {
    	UserInfo mUserInfo = null;
    	try {
    		Cursor cursor = contentResolver.query(Uri.parse(USER_CONTENT_URI),
            		null, "_id=?", new String[]{"1"}, null);
    		if (cursor != null) {
    			L.e(TAG, "getUserInfo_count=" + cursor.getCount());
    			cursor.moveToFirst();
    			if (!cursor.isAfterLast()) {
    				mUserInfo = new UserInfo();
    				mUserInfo.name = cursor.getString(cursor.getColumnIndex("name"));
    				mUserInfo.age = cursor.getString(cursor.getColumnIndex("age"));
    				mUserInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
    				mUserInfo.address = cursor.getString(cursor.getColumnIndex("address"));
    				mUserInfo.headPortraitMd5 = cursor.getString(cursor.getColumnIndex("headPortraitMd5"));
    				mUserInfo.headPortraitUrl = cursor.getString(cursor.getColumnIndex("headPortraitUrl"));
    				mUserInfo.modifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
    			}
    			cursor.close();
			}
		} catch (Exception e) {
			L.e("Exception--" + e.toString());
			mUserInfo = null;
		}
    	return  mUserInfo;
    }
    
    /**
     * Deletes the credential row and the profile row; the extra-info row is left in place.
     * Exceptions are swallowed without logging.
     */
    public void logout() {
        try {
        	contentResolver.delete(Uri.parse(ACCOUNT_CONTENT_URI + "/1"), null, null);
        	contentResolver.delete(Uri.parse(USER_CONTENT_URI + "/1"), null, null);
		} catch (Exception e) {
		}
    }
    
    /**
     * Asks an external account service, found by its action string, to remove the named account,
     * then clears local state. Binding is asynchronous, so logout() runs as soon as bindService
     * returns, before onServiceConnected has made the remote call.
     */
    public void removeAccount(final String username) {
    	ServiceConnection serviceConnection = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				AIDLAccountService mAccountService = AIDLAccountService.Stub.asInterface(service);
				try {
					mAccountService.removeAccount(username);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Unbinding inside the callback limits the connection to this single remote call.
				// It happens even when the call throws RemoteException.
				mContext.unbindService(this);
			}
		};
		try {
			Intent mIntent = new Intent("com.velsatec.mi.AccountManageService");
			mContext.bindService(getExplicitIntent(mContext, mIntent), serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			L.e("gsk", e.toString());
		}
    	logout();
    }
    
    /**
     * Turns the implicit service intent into an explicit one by resolving it through
     * PackageManager, because bindService requires explicit intents on newer Android releases. It
     * returns null when zero or more than one service matches, for example when two installed apps
     * export the same action.
     */
    private Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
    
    /**
     * Same delete-then-insert replacement of row 1 as the other update methods, but any exception
     * here is swallowed without logging.
     */
    private void updateUserCredential(UserCredential mUserCredential) {
    	try {
			contentResolver.delete(Uri.parse(ACCOUNT_CONTENT_URI + "/1"), null, null);
			
			ContentValues value = new ContentValues();
			value.put("_id", 1);
			value.put("email", mUserCredential.mEmail);
			value.put("token", mUserCredential.mToken);
			value.put("user_id", mUserCredential.mUserId);
			value.put("user_name", mUserCredential.mName);
			value.put("user_type", mUserCredential.mUserType);
			value.put("user_status", mUserCredential.mUserStatus);
			value.put("last_visit", mUserCredential.mLastVisit);
			value.put("member_id", mUserCredential.mMemberId);
			value.put("register_time", mUserCredential.mRegisterTime);
			
			contentResolver.insert(Uri.parse(ACCOUNT_CONTENT_URI + "/1"), value);
		} catch (Exception e) {
		}
    }
    
    /**
     * Every profile column is written, including null ones. Callers that change only some fields
     * must therefore start from getUserInfo(), as uploadHeadPortrait and submitUserInfo do.
     */
    private void updateUserInfo(UserInfo mUserInfo) {
    	try {
			contentResolver.delete(Uri.parse(USER_CONTENT_URI + "/1"), null, null);
			
			ContentValues value = new ContentValues();
			value.put("_id", 1);
			value.put("name", mUserInfo.name);
			value.put("age", mUserInfo.age);
			value.put("gender", mUserInfo.gender);
			value.put("address", mUserInfo.address);
			value.put("headPortraitUrl", mUserInfo.headPortraitUrl);
			value.put("headPortraitMd5", mUserInfo.headPortraitMd5);
			value.put("modifyDate", mUserInfo.modifyDate);
			
			contentResolver.insert(Uri.parse(USER_CONTENT_URI + "/1"), value);
		} catch (Exception e) {
			L.e("Exception--" + e.toString());
		}
    }

    /**
     * 上传头像
     */
    public int uploadHeadPortrait(final String path, HttpCallback httpCallback) {
        // Uploads the image file at path as the "file" part, together with user id and token. It
        // returns -1 and reports -8 through the callback when no credential is stored.
        UserCredential mUserCredential = getUserCredential();
        int errorNo = 0;
        if (mUserCredential != null) {
        	HttpParam httpParam = new HttpParam();
        	httpParam.setMethod(2)
        	.setScheme(Configuration.getServerScheme())
    		.setHost(Configuration.getServerAddress())
    		.setPort(Configuration.getServerPort())
    		.setPath("/account/detail/headPortrait")
    		.addForm("userid", mUserCredential.mUserId)
    		.addForm("token", mUserCredential.mToken)
    		.addFile("file", path)
    		.setResponseHandler(new HttpResponseHandler() {
    			
    			@Override
    			public void handler(HttpResult httpResult,
    					CloseableHttpResponse httpResponse) {
    				if (httpResult.mErrorNo == 0) {
    					String responseContent = getChunkedContent(httpResponse);
    					L.e(TAG, "headPortrait--" + responseContent);
    					if (responseContent != null) {
    						// Starting from the stored profile keeps name, age and the other
    						// fields while only the portrait URL and md5 are replaced. A fresh
    						// UserInfo is used when no row exists.
    						UserInfo mUserInfo = getUserInfo();
    						if (mUserInfo == null) {
    							mUserInfo = new UserInfo();
    						}
    						try {
    							JSONObject json = new JSONObject(responseContent);
    							L.e(TAG, "content=" + responseContent);
    							int status = json.getInt("status");
    							if (status == 1) {
    								json = json.getJSONObject("data");
    								String md5 = json.getString("md5");
    								mUserInfo.headPortraitUrl = json.getString("headPortraitUrl");
    								mUserInfo.headPortraitMd5 = md5;
    								updateUserInfo(mUserInfo);
    								// Once the server accepts the upload, the same local file is
    								// copied to <email>.jpg in private storage. The copy's boolean
    								// result does not affect mErrorNo.
    								copyPictureToSdCard(path);
    							}  else {
    								httpResult.setStatus(status);
    								httpResult.mErrorNo = -5;
    							}
    						} catch (JSONException e) {
    							e.printStackTrace();
    							httpResult.mErrorNo = -3;
    						}
    					} else {
    						httpResult.mErrorNo = -4;
    					}
    				} else if (!Util.isConnected(mContext)) {
    					httpResult.mErrorNo = -7;
    				}
    			}
    		})
    		.setCallback(httpCallback);
        	mHttpHelper.addRequest(httpParam);
        } else {
        	HttpResult mHttpResult = new HttpResult();
        	mHttpResult.mErrorNo = -8;
        	httpCallback.httpResult(mHttpResult);
        	errorNo = -1;
        }
        return errorNo;
    }
    
    /**
     * Downloads the full profile, stores it as row 1 and also hands it back as the result object.
     * The reply's "md5" key fills headPortraitMd5. It returns -1 with a -8 callback when no
     * credential is stored.
     */
    public int getUserInfoByNet(HttpCallback httpCallback) {    	
    	UserCredential mUserCredential = getUserCredential();
    	int errorNo = 0;
    	if (mUserCredential != null) {
    		HttpParam httpParam = new HttpParam();
    		httpParam.setMethod(2)
    		.setScheme(Configuration.getServerScheme())
    		.setHost(Configuration.getServerAddress())
    		.setPort(Configuration.getServerPort())
    		.setPath("/account/detail/getInfo")
    		.addForm("userid", mUserCredential.mUserId)
    		.addForm("token", mUserCredential.mToken)
    		.setResponseHandler(new HttpResponseHandler() {
    			
    			@Override
    			public void handler(HttpResult httpResult,	CloseableHttpResponse httpResponse) {
    				if (httpResult.mErrorNo == 0) {
    					String responseContent = getChunkedContent(httpResponse);
    					L.e(TAG, "getInfo--" + responseContent);
    					if (responseContent != null) {
    						UserInfo mUserInfo = new UserInfo();
    						try {
								JSONObject json = new JSONObject(responseContent);
								int status = json.getInt("status");
								if (status == 1) {
									json = json.getJSONObject("data");
									mUserInfo.name = json.getString("name");
									mUserInfo.age = json.getString("age");
									mUserInfo.gender = json.getInt("gender");
									mUserInfo.address = json.getString("address");
									mUserInfo.headPortraitUrl = json.getString("headPortraitUrl");
									mUserInfo.headPortraitMd5 = json.getString("md5");
									mUserInfo.modifyDate = json.getString("modifyDate");
									
									updateUserInfo(mUserInfo);
									httpResult.setResultObject(mUserInfo);
								} else {
									httpResult.mErrorNo = -5;
									httpResult.setStatus(status);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								httpResult.mErrorNo = -3;
							}
    					} else {
    						httpResult.mErrorNo = -4;
    					}
    				} else if (!Util.isConnected(mContext)) {
    					httpResult.mErrorNo = -7;
    				}
    			}
    		})
    		.setCallback(httpCallback);
    		mHttpHelper.addRequest(httpParam);
    	} else {
    		HttpResult mHttpResult = new HttpResult();
        	mHttpResult.mErrorNo = -8;
        	httpCallback.httpResult(mHttpResult);
        	errorNo = -1;
    	}
    	return errorNo;
    }
    
    public int submitUserInfo(final String name, final String age, String gender,
    		String address, HttpCallback httpCallback) {
    	// The HttpParam is created before the credential check, but it is queued only when a
    	// credential exists.
    	HttpParam httpParam = new HttpParam();
    	int errorNo = 0;
    	UserCredential mUserCredential = getUserCredential();
    	if (mUserCredential != null) {
    		// Gender is posted as a string, while the reply's gender is read back as an int. On
    		// success the echoed name, age, gender, address and modifyDate are merged into the
    		// stored profile, leaving the portrait fields unchanged.
    		httpParam.setMethod(2)
    		.setScheme(Configuration.getServerScheme())
    		.setHost(Configuration.getServerAddress())
    		.setPort(Configuration.getServerPort())
    		.setPath("/account/detail/createCusInfo")
    		.addForm("name", name)
    		.addForm("gender", gender)
    		.addForm("age", age)
    		.addForm("address", address)
    		.addForm("userid", mUserCredential.mUserId)
    		.addForm("token", mUserCredential.mToken)
    		.setResponseHandler(new HttpResponseHandler() {
    			
    			@Override
    			public void handler(HttpResult httpResult,
    					CloseableHttpResponse httpResponse) {
    				if (httpResult.mErrorNo == 0) {
    					String responseContent = getChunkedContent(httpResponse);
    					L.e(TAG, "createCusInfo--" + responseContent);
    					if (responseContent != null) {
    						UserInfo mUserInfo = getUserInfo();
    						if (mUserInfo == null) {
    							mUserInfo = new UserInfo();
    						}
    						try {
    							JSONObject json = new JSONObject(responseContent);
    							
    							int status = json.getInt("status");
    							if (status == 1) {
    								json = json.getJSONObject("data");
    								
    								mUserInfo.name = json.getString("name");
    								mUserInfo.age = json.getString("age");
    								mUserInfo.gender = json.getInt("gender");
    								mUserInfo.address = json.getString("address");
    								mUserInfo.modifyDate = json.getString("modifyDate");
    								
    								updateUserInfo(mUserInfo);
    							}  else {
    								httpResult.mErrorNo = -5;
    								httpResult.setStatus(status);
    							}
    						} catch (JSONException e) {
    							e.printStackTrace();
    							httpResult.mErrorNo = -3;
    						}
    					} else {
    						httpResult.mErrorNo = -4;
    					}
    				} else if (!Util.isConnected(mContext)) {
    					httpResult.mErrorNo = -7;
    				}
    			}
    		})
    		.setCallback(httpCallback);
    		mHttpHelper.addRequest(httpParam);
    	} else {
    		HttpResult mHttpResult = new HttpResult();
        	mHttpResult.mErrorNo = -8;
        	httpCallback.httpResult(mHttpResult);
        	errorNo = -1;
    	}
    	return errorNo;
    }
    
    /**
     * 获取图片
     * @param String path
     * @param HttpCallback httpCallback
     */
    public void getPicture(String path, HttpCallback httpCallback) {
    	// Fetches a server-relative path and streams the body through
    	// copyPictureToSdCard(InputStream), which writes the user's <email>.jpg_temp file. No
    	// result object is set.
    	HttpParam httpParam = new HttpParam();
    	httpParam.setScheme(Configuration.getServerScheme())
		.setHost(Configuration.getServerAddress())
		.setPort(Configuration.getServerPort())
		.setPath(path)
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
					// An IOException or a false return from the copy sets -6.
					try {
						InputStream inputStream = httpResponse.getEntity().getContent();
						if (!copyPictureToSdCard(inputStream)) {
							httpResult.mErrorNo = -6;
						}
					} catch (IllegalStateException e) {
						// An IllegalStateException is only printed and leaves mErrorNo at 0.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						httpResult.mErrorNo = -6;
					}
				} else if (!Util.isConnected(mContext)){
					httpResult.mErrorNo = -7;
				}
			}
		})
		.setCallback(httpCallback);
    	if (mSessionInfo.mSessionId != null) {
    		httpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
    	mHttpHelper.addRequest(httpParam);
    }

    /**
     * 获取图片
     * @param String url
     * @param HttpCallback httpCallback
     */
    public void getPicture1(String url, HttpCallback httpCallback) {
    	// Downloads an absolute URL into the user's portrait file. The write is skipped when the
    	// Last-Modified header and the content length show that the cached <email>.jpg is already
    	// current.
    	HttpParam mHttpParam = new HttpParam();
    	mHttpParam.setURL(url)
		.setResponseHandler(new HttpResponseHandler() {
			
			@Override
			public void handler(HttpResult httpResult,
					CloseableHttpResponse httpResponse) {
				if (httpResult.mErrorNo == 0) {
    				try {
    					Header lastModified = httpResponse.getFirstHeader("Last-Modified");
            	        UserCredential mUserCredential = getUserCredential();
            			// The cache check needs both a Last-Modified header and a stored
            			// credential, because the file name is built from the stored e-mail.
            			// Without either, the body is always written.
            			if ((lastModified != null) && (mUserCredential != null)) {
            	            String picDate = lastModified.getValue();
            	            // The "last_modified" key in the "app" preferences holds a single
            	            // date, while the cached file name depends on whichever e-mail is
            	            // stored at the time.
            	            SharedPreferences preferences = mContext.getSharedPreferences("app", 0);
            	            String lastDate = preferences.getString("last_modified", "");

            	            // getFilesDir is the directory that openFileOutput writes into, so
            	            // this File points at the same <email>.jpg that the copy helpers
            	            // produce.
            	            File file = new File(mContext.getFilesDir() + File.separator + mUserCredential.mEmail + ".jpg");
            	            long fileLength = httpResponse.getEntity().getContentLength();
            	            L.e("pictrueSize---" + fileLength);

            	            // Skip the download when the cached picture is unchanged
            	            if (!"".equals(picDate) && lastDate.equals(picDate) && file.exists()) {
            	            	// Example: the stored last_modified equals the header, <email>.jpg
            	            	// exists, and both lengths are 20480. The handler then returns
            	            	// with mErrorNo still 0 and nothing written. A length of -1, which
            	            	// getContentLength gives when the size is unknown, never matches,
            	            	// so the picture is fetched again.
            	            	if( fileLength == file.length() ){
            	            		return;
            	            	}
            	            }
            	            
            	            // The header value is saved before the body is written. After a failed
            	            // copy the new date is therefore already stored, and a later call
            	            // skips only if the old file's length happens to match.
            	            preferences.edit().putString("last_modified", picDate).commit();
            	        }
        				InputStream inputStream = httpResponse.getEntity().getContent();
        				// The body goes to <email>.jpg_temp first and is renamed over <email>.jpg
        				// only after a complete copy, so a partial download never replaces the
        				// existing picture. On failure the temp file is removed and -6 is
        				// reported.
        				if (copyPictureToSdCard(inputStream)) {
        					if (mUserCredential != null) {
								Util.rename(mContext.getFilesDir() + File.separator + mUserCredential.mEmail + ".jpg_temp", 
        								mContext.getFilesDir() + File.separator + mUserCredential.mEmail + ".jpg");
							}
						} else {
							if (mUserCredential != null) {
								Util.rmFile(mContext.getFilesDir() + File.separator + 
										mUserCredential.mEmail + ".jpg_temp");
							}
							
							httpResult.mErrorNo = -6;
						}
    				} catch (IllegalStateException e) {
    					e.printStackTrace();
    				} catch (IOException e) {
    					e.printStackTrace();
    					httpResult.mErrorNo = -6;
    				}
    			} else if (!Util.isConnected(mContext)){
    				httpResult.mErrorNo = -7;
    			}
			}
		})
		.setCallback(httpCallback);
    	if (mSessionInfo.mSessionId != null) {
    		mHttpParam.addHeader("Cookie", mSessionInfo.mSessionId);
		}
    	mHttpHelper.addRequest(mHttpParam);
    }

    /**
     * 将图片写入应用私有目录，path为源文件位置
     */
    public boolean copyPictureToSdCard(String path) {
        // Copies a local file into app-private storage as <email>.jpg, replacing any previous
        // file. It returns false without writing when no credential is stored or the source file
        // cannot be opened.
        boolean success = false;
        UserCredential mUserCredential = getUserCredential();
        if (mUserCredential != null) {
            try {
                InputStream inputStream = new FileInputStream(path);
                OutputStream outputStream = mContext.openFileOutput(mUserCredential.mEmail + ".jpg", Context.MODE_PRIVATE);
                try {
                    byte[] buffer = new byte[4048];
                    int count = 0;
                    // Example: a 10000-byte file is copied in chunks of 4048, 4048 and 1904 bytes.
                    // The next read returns -1 and the loop ends.
                    while ((count = inputStream.read(buffer, 0, 4048)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream.close();
                inputStream.close();
                
                success = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Writes the stream to <email>.jpg_temp rather than to the final name, leaving the rename or
     * removal to the caller, as getPicture1 does. This method also closes the input stream it was
     * given.
     */
    public boolean copyPictureToSdCard(InputStream inputStream) {
        boolean success = false;
        UserCredential mUserCredential = getUserCredential();
        if (mUserCredential != null) {
            try {
                OutputStream outputStream = mContext.openFileOutput(mUserCredential.mEmail + ".jpg_temp", Context.MODE_PRIVATE);
                boolean complete = true;
                try {
                    byte[] buffer = new byte[4048];
                    int count = 0;
                    while ((count = inputStream.read(buffer, 0, 4048)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // complete records a mid-copy failure, so the method returns false while still
                    // closing both streams. getPicture1 then deletes the partial temp file.
                    complete = false;
                }
                outputStream.close();
                inputStream.close();
                
                success = complete;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
