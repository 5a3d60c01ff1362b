/*
 * Wraps the app-store server API for one Android Context: each request method fills an HttpParam
 * with scheme, host and port from Configuration, attaches a response handler that turns the JSON
 * reply into an HttpResult, and queues it on the shared HttpHelper, which hands the result to the
 * caller's HttpCallback. Download methods stream the response into a temporary file, check its MD5
 * where one is given, and rename it into place; some resume an existing partial file.
 * getSyntheticApk binds to an external patch service to merge the copied installed APK with a
 * downloaded patch and reports the checked outcome through the HttpHelper handler. The user
 * account, session cookie, and the callback and connection fields of the patch flow are shared
 * across calls.
 */
package com.velsatec.misdk.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.velsatec.misdk.account.SessionInfo;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.account.UserCredential;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpHelper;
import com.velsatec.misdk.http.HttpParam;
import com.velsatec.misdk.http.HttpResponseHandler;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.http.HttpThreadPool2;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;
import com.velsatec.utils.AIDLCallback;
import com.velsatec.utils.IMyService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method returns before the network call finishes; results arrive later through the
 * callback or handler. The int return values of the download methods report only problems found
 * before queuing.
 */
public class AppStore {
	private static final String TAG = "AppStore";
	/**
	 * Stream opened by the latest downloadPacth call, kept with mFilePath; it is written and
	 * closed inside that call's response handler.
	 */
	private FileOutputStream mOutputFile;
	private boolean isInterrupt = false;

	public boolean isInterrupt() {
		return isInterrupt;
	}

	public void setInterrupt(boolean isInterrupt) {
		this.isInterrupt = isInterrupt;
	}

	private Context mContext;
	private HttpHelper mHttpHelper;
	private UserAccount mUser;

	/**
	 * Created empty in the constructor; whenever its mSessionId is non-null, every request method
	 * that checks it sends it as the Cookie header.
	 */
	private SessionInfo mSessionInfo;
	private String mFilePath;

	/**
	 * Binder proxy for the patch service, set in onServiceConnected and cleared to null in
	 * onServiceDisconnected.
	 */
	IMyService mIMyServer = null;

	/**
	 * HttpHelper comes from a static accessor, so all AppStore instances queue requests on the
	 * same helper.
	 */
	public AppStore(Context context) {
		mContext = context;
		mHttpHelper = HttpHelper.getHttpHelper();
		mSessionInfo = new SessionInfo();
		mUser = new UserAccount(context);
		// mkdir creates only the last path level, so this works only if Constants.PATH already
		// exists; its result is not checked and the constructor never fails because of it.
		File file = new File(Constants.PATH + ".transsion");
		if (file.exists() == false) {
			file.mkdir();
		}
	}

	/**
	 * Requires stored credentials: with none, the callback receives error -8 at once on the
	 * calling thread and -1 is returned with nothing queued. Otherwise it returns 0 as soon as the
	 * request is queued.
	 */
	public int recordApkDownloadLog(String appid, HttpCallback callback) {
		UserCredential user = mUser.getUserCredential();
		int errorNo = -1;
		if (user == null) {
			HttpResult result = new HttpResult();
			result.mErrorNo = -8;
			callback.httpResult(result);
			Log.e("gsk", "recordApkDownloadLog--" + result.mErrorNo);
			return errorNo;
		}
		HttpParam param = new HttpParam();
		param.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/app/recordApkDownloadLog/" + appid)
				.addParam("token", user.mToken)
				.addParam("userid", user.mUserId)
				.setResponseHandler(new HttpResponseHandler() {
					// Error mapping used by most handlers in this class: a non-1 status gives -5
					// with the status kept, unparsable JSON gives -3, no body gives -4. A
					// transport failure is changed to -7 only when the device reports no
					// connection.
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							Log.e(TAG, "recordApkDownloadLog--" + content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat != 1) {
										result.mErrorNo = -5;
										result.setStatus(stat);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);
		mHttpHelper.addRequest(param);
		return 0;
	}

	/**
	 * Sends the caller's versionCode and packageName, plus userid and token when logged in. It
	 * also sends the MD5 of this app's own installed APK, computed after copying that APK to
	 * Constants.OLD_APK_PATH.
	 */
	public void getUpdateInfo(final String versionCode,
			final String packageName, final HttpCallback callback) {
		UserCredential user = mUser.getUserCredential();
		HttpParam param = new HttpParam();
		if (user != null) {
			param.addForm("userid", user.mUserId).addForm("token", user.mToken);
		}
		// The copy always uses this context's package name, not the packageName argument, and runs
		// synchronously on the calling thread before anything is queued; the md5 field is added
		// only when the copy and the hash both succeed.
		boolean exist = copyOldApkToSdCard(mContext.getPackageName());
		if (exist) {
			String md5 = Util.toMd5(Constants.OLD_APK_PATH);
			if (md5 != null) {
				L.e("chafen----");
				param.addForm("md5", md5);
			}
		}

		// Strict parsing: getString and getInt throw when a key is missing, so one absent field
		// such as deltaSize or md5 turns the whole reply into error -3 and no AppInfo is returned.
		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/app/checkApkVersion")
				.addForm("versionCode", versionCode)
				.addForm("packageName", packageName)
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							L.e(TAG, "checkApkVersion--"
									+ content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat == 1) {
										obj = obj.getJSONObject("data");
										AppInfo appInfo = new AppInfo();
										appInfo.mPackageUrl = obj
												.getString("downloadPackageUrl");
										appInfo.mVersionCode = obj
												.getString("versionCode");
										appInfo.mPackageSize = obj
												.getInt("packageSize");
										appInfo.mVersionName = obj
												.getString("versionName");
										appInfo.packageStatus = obj
												.getInt("packageStatus");
										appInfo.mMD5 = obj.getString("md5");
										// Only upgradeStatus (default 0) and modifydate (default
										// empty string) may be missing without failing the reply.
										appInfo.upgradeStatus = obj.optInt(
												"upgradeStatus", 0);
										appInfo.updateDate = obj
												.optString("modifydate");
										appInfo.mAppid = obj.getInt("appid");
										appInfo.deltaUrl = obj
												.getString("downloadDeltaUrl");
										appInfo.description = obj
												.getString("description");
										JSONObject jsonMulti = obj
												.getJSONObject("multiDescription");
										// Takes the description for the device locale's country
										// code; for example, locale en_GB looks up "GB". When that
										// entry is absent or empty, the "US" entry is used, and
										// optString gives "" if that is missing too. getJSONObject
										// throws when multiDescription itself is absent, which
										// ends in -3.
										if (jsonMulti != null) {
											String temp = jsonMulti
													.optString(mContext
															.getResources()
															.getConfiguration().locale
															.getCountry());
											if (temp == null
													|| temp.equals("")) {
												temp = jsonMulti.optString("US");
											}
											appInfo.multiDescription = temp;
										}

										appInfo.deltaSize = obj
												.getInt("deltaSize");
										result.setResultObject(appInfo);
									} else if (stat == 0) {
										result.mErrorNo = -10;
									} else {
										result.setStatus(stat);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);
		// The cookie must be added before addRequest, since the param is handed off at that point.
		if (mSessionInfo.mSessionId != null) {
			param.addHeader("Cookie", mSessionInfo.mSessionId);
		}
		mHttpHelper.addRequest(param);
	}

	/**
	 * 检测升级
	 */
	public void getUpdateInfo1(final String versionCode,
			final String packageName, final HttpCallback callback) {
		// Same fields and pre-steps as the two-argument getUpdateInfo, but sent under project name
		// /RlkAppSrv with an empty pre-path.
		UserCredential user = mUser.getUserCredential();
		HttpParam param = new HttpParam();
		if (user != null) {
			param.addForm("userid", user.mUserId).addForm("token", user.mToken);
		}
		boolean exist = copyOldApkToSdCard(mContext.getPackageName());
		if (exist) {
			String md5 = Util.toMd5(Constants.OLD_APK_PATH);
			if (md5 != null) {
				L.e("chafen----");
				param.addForm("md5", md5);
			}
		}

		// Scalar fields use optString and optInt, so missing keys become "" or 0 instead of
		// failing. Only status, data and multiDescription can still make this reply -3.
		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/app/checkApkVersion").setProjectName("/RlkAppSrv")
				.setmPrePath("").addForm("versionCode", versionCode)
				.addForm("packageName", packageName)
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							L.e(TAG, "checkApkVersion--"
									+ content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat == 1) {
										obj = obj.getJSONObject("data");
										AppInfo appInfo = new AppInfo();
										appInfo.mPackageUrl = obj
												.optString("downloadPackageUrl");
										appInfo.mVersionCode = obj
												.optString("versionCode");
										appInfo.mPackageSize = obj
												.optInt("packageSize");
										appInfo.mVersionName = obj
												.optString("versionName");
										appInfo.packageStatus = obj
												.optInt("packageStatus");
										appInfo.mMD5 = obj.optString("md5");
										appInfo.upgradeStatus = obj.optInt(
												"upgradeStatus", 0);
										appInfo.updateDate = obj
												.optString("modifydate");
										appInfo.mAppid = obj.optInt("appid");
										appInfo.deltaUrl = obj
												.optString("downloadDeltaUrl");
										appInfo.description = obj
												.optString("description");
										JSONObject jsonMulti = obj
												.getJSONObject("multiDescription");
										if (jsonMulti != null) {
											String temp = jsonMulti
													.optString(mContext
															.getResources()
															.getConfiguration().locale
															.getCountry());
											if (temp == null
													|| temp.equals("")) {
												temp = jsonMulti.optString("US");
											}
											appInfo.multiDescription = temp;
										}
										appInfo.deltaSize = obj
												.optInt("deltaSize");
										result.setResultObject(appInfo);
									} else if (stat == 0) {
										result.mErrorNo = -10;
									} else {
										result.setStatus(stat);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);
		if (mSessionInfo.mSessionId != null) {
			param.addHeader("Cookie", mSessionInfo.mSessionId);
		}
		mHttpHelper.addRequest(param);
	}

	public void getUpdateInfo(final String versionCode,
			final String versionName, final String packageName,
			final String signKeyMd5, final String appName,
			final HttpCallback callback) {
		// Six-argument variant: besides versionCode and packageName it sends versionName,
		// signKeyMD5 and appName. Its reply parsing is the same strict version used by the
		// two-argument getUpdateInfo.
		UserCredential user = mUser.getUserCredential();
		HttpParam param = new HttpParam();
		if (user != null) {
			param.addForm("userid", user.mUserId).addForm("token", user.mToken);
		}
		// As in the other update checks, this copies this context's own APK to
		// Constants.OLD_APK_PATH on the calling thread before queuing, and attaches its MD5 if the
		// copy and the hash succeed.
		boolean exist = copyOldApkToSdCard(mContext.getPackageName());
		if (exist) {
			String md5 = Util.toMd5(Constants.OLD_APK_PATH);
			if (md5 != null) {
				L.e("chafen----");
				param.addForm("md5", md5);
			}
		}
		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/app/checkApkVersion")
				.addForm("versionCode", versionCode)
				.addForm("packageName", packageName)
				.addForm("versionName", versionName)
				.addForm("signKeyMD5", signKeyMd5)
				.addForm("appName", appName)
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							L.e(TAG, "checkApkVersion--"
									+ content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat == 1) {
										obj = obj.getJSONObject("data");
										AppInfo appInfo = new AppInfo();
										appInfo.mPackageUrl = obj
												.getString("downloadPackageUrl");
										appInfo.mVersionCode = obj
												.getString("versionCode");
										appInfo.mPackageSize = obj
												.getInt("packageSize");
										appInfo.mVersionName = obj
												.getString("versionName");
										appInfo.packageStatus = obj
												.getInt("packageStatus");
										appInfo.mMD5 = obj.getString("md5");
										appInfo.upgradeStatus = obj.optInt(
												"upgradeStatus", 0);
										appInfo.updateDate = obj
												.optString("modifydate");
										appInfo.mAppid = obj.getInt("appid");
										appInfo.deltaUrl = obj
												.getString("downloadDeltaUrl");
										appInfo.description = obj
												.getString("description");
										// A missing multiDescription object throws and turns the
										// reply into -3. Otherwise the country-code lookup falls
										// back to "US" as in the other update checks.
										JSONObject jsonMulti = obj
												.getJSONObject("multiDescription");
										if (jsonMulti != null) {
											String temp = jsonMulti
													.optString(mContext
															.getResources()
															.getConfiguration().locale
															.getCountry());
											if (temp == null
													|| temp.equals("")) {
												temp = jsonMulti.optString("US");
											}
											appInfo.multiDescription = temp;
										}
										appInfo.deltaSize = obj
												.getInt("deltaSize");
										result.setResultObject(appInfo);
									} else if (stat == 0) {
										result.mErrorNo = -10;
									} else {
										result.setStatus(stat);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);
		if (mSessionInfo.mSessionId != null) {
			param.addHeader("Cookie", mSessionInfo.mSessionId);
		}
		mHttpHelper.addRequest(param);
	}

	/**
	 * 获取push信息
	 */
	public void getNewAppPushInfo(final HttpCallback callback) {
		// Sends no credentials, only the session cookie when set. On status 1 the callback gets
		// both the raw JSON (as the message) and a parsed AppPushInfo (as the result object).
		HttpParam param = new HttpParam();
		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/apk/app/getNewAppPushInfo")
				.setProjectName("/RlkApp")
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							L.e(TAG, "getNewAppPushInfo--"
									+ content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat == 1) {
										result.setMessage(content);
										// Scalar fields are optional, but tags, mainImgList and
										// relativeApp are read with getJSONArray, so if any of the
										// three arrays is missing the whole reply becomes -3.
										JSONObject objData = obj
												.getJSONObject("data");
										AppPushInfo info = new AppPushInfo();
										info.appId = objData.optString("appId");
										info.appName = objData
												.optString("appName");
										info.appSize = objData
												.optInt("appSize");
										info.author = objData
												.optString("author");
										info.downloadCount = objData
												.optInt("downloadCount");
										info.language = objData
												.optString("language");
										info.md5 = objData.optString("md5");
										info.updateTime = objData
												.optString("updateTime");
										info.lastPushTime = objData
												.optString("lastPushTime");
										info.packageName = objData
												.optString("packageName");
										info.versionCode = objData
												.optInt("versionCode");
										info.versionName = objData
												.optString("versionName");
										info.description = objData
												.optString("description");
										info.priority = objData
												.optInt("priority");
										info.updateDesc = objData
												.optString("updateDesc");
										info.iconImgUrl = objData
												.optString("iconImgUrl");
										info.apkUrl = objData
												.optString("apkUrl");
										info.previewImgUrl = objData
												.optString("previewImgUrl");
										info.introduce = objData
												.optString("introduce");

										List<String> tagList = new ArrayList<String>();
										JSONArray tagArray = objData
												.getJSONArray("tags");
										for (int j = 0; j < tagArray.length(); j++) {
											tagList.add(tagArray.getString(j));
										}
										info.tags = tagList;

										List<String> mainImgList = new ArrayList<String>();
										JSONArray mainImgArray = objData
												.getJSONArray("mainImgList");
										for (int j2 = 0; j2 < mainImgArray
												.length(); j2++) {
											mainImgList.add(mainImgArray
													.getString(j2));
										}
										info.mainImgList = mainImgList;

										List<RelativeAppInfo> relativeApp = new ArrayList<RelativeAppInfo>();
										JSONArray relativeAppArray = objData
												.getJSONArray("relativeApp");
										// Each relativeApp entry's "appId" key is read as an int
										// into RelativeAppInfo.appid; "countDownload" and the
										// other keys default to 0 or "" when absent.
										for (int k = 0; k < relativeAppArray
												.length(); k++) {
											JSONObject relativeApp1 = relativeAppArray
													.getJSONObject(k);
											RelativeAppInfo relativeApp2 = new RelativeAppInfo();
											relativeApp2.countDownload = relativeApp1
													.optInt("countDownload");
											relativeApp2.packageName = relativeApp1
													.optString("packageName");
											relativeApp2.appName = relativeApp1
													.optString("appName");
											relativeApp2.iconUrl = relativeApp1
													.optString("iconUrl");
											relativeApp2.versionCode = relativeApp1
													.optInt("versionCode");
											relativeApp2.appid = relativeApp1
													.optInt("appId");
											relativeApp2.versionName = relativeApp1
													.optString("versionName");
											relativeApp.add(relativeApp2);
										}
										info.relativeApp = relativeApp;
										result.setResultObject(info);
									} else {
										result.setStatus(stat);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);
		if (mSessionInfo.mSessionId != null) {
			param.addHeader("Cookie", mSessionInfo.mSessionId);
		}
		mHttpHelper.addRequest(param);
	}

	/**
	 * 根据appId获取push信息
	 */
	public void getAppPushInfoByAppId(String appId, final HttpCallback callback) {

		// Same request shape and parsing as getNewAppPushInfo, with the appId form field added.
		// The parsed info also fills the source field.
		HttpParam param = new HttpParam();
		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/apk/app/getAppPushInfoByAppId")
				.addForm("appId", appId).setProjectName("/RlkApp")
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							L.e(TAG,
									"getAppPushInfoByPackageName--" + content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat == 1) {
										result.setMessage(content);
										JSONObject objData = obj
												.getJSONObject("data");
										AppPushInfo info = new AppPushInfo();
										info.appId = objData.optString("appId");
										info.appName = objData
												.optString("appName");
										info.appSize = objData
												.optInt("appSize");
										info.author = objData
												.optString("author");
										info.downloadCount = objData
												.optInt("downloadCount");
										info.language = objData
												.optString("language");
										info.md5 = objData.optString("md5");
										info.updateTime = objData
												.optString("updateTime");
										info.lastPushTime = objData
												.optString("lastPushTime");
										info.packageName = objData
												.optString("packageName");
										info.versionCode = objData
												.optInt("versionCode");
										info.versionName = objData
												.optString("versionName");
										info.description = objData
												.optString("description");
										info.priority = objData
												.optInt("priority");
										info.updateDesc = objData
												.optString("updateDesc");
										info.iconImgUrl = objData
												.optString("iconImgUrl");
										info.apkUrl = objData
												.optString("apkUrl");
										info.source = objData
												.optString("source");
										info.previewImgUrl = objData
												.optString("previewImgUrl");
										info.introduce = objData
												.optString("introduce");

										List<String> tagList = new ArrayList<String>();
										JSONArray tagArray = objData
												.getJSONArray("tags");
										for (int j = 0; j < tagArray.length(); j++) {
											tagList.add(tagArray.getString(j));
										}
										info.tags = tagList;

										List<String> mainImgList = new ArrayList<String>();
										JSONArray mainImgArray = objData
												.getJSONArray("mainImgList");
										for (int j2 = 0; j2 < mainImgArray
												.length(); j2++) {
											mainImgList.add(mainImgArray
													.getString(j2));
										}
										info.mainImgList = mainImgList;

										List<RelativeAppInfo> relativeApp = new ArrayList<RelativeAppInfo>();
										JSONArray relativeAppArray = objData
												.getJSONArray("relativeApp");
										for (int k = 0; k < relativeAppArray
												.length(); k++) {
											JSONObject relativeApp1 = relativeAppArray
													.getJSONObject(k);
											RelativeAppInfo relativeApp2 = new RelativeAppInfo();
											relativeApp2.countDownload = relativeApp1
													.optInt("countDownload");
											relativeApp2.packageName = relativeApp1
													.optString("packageName");
											relativeApp2.appName = relativeApp1
													.optString("appName");
											relativeApp2.iconUrl = relativeApp1
													.optString("iconUrl");
											relativeApp2.versionCode = relativeApp1
													.optInt("versionCode");
											relativeApp2.appid = relativeApp1
													.optInt("appId");
											relativeApp2.versionName = relativeApp1
													.optString("versionName");
											relativeApp.add(relativeApp2);
										}
										info.relativeApp = relativeApp;
										result.setResultObject(info);
									} else {
										result.setStatus(stat);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// Besides the stack trace, the exception text is written to
									// the log so a malformed reply can be diagnosed from logs
									// alone.
									L.e("JSONException---"
											+ e.toString());
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);
		if (mSessionInfo.mSessionId != null) {
			param.addHeader("Cookie", mSessionInfo.mSessionId);
		}
		mHttpHelper.addRequest(param);
	}

	/**
	 * 获取push信息(列表)
	 */
	public void getAppUpdatePushInfo(String userAppInfo,
			final HttpCallback callback) {
		// Sends the caller-built userAppInfo string unchanged. On status 1 the result object is a
		// List of AppPushInfo, one per element of the "data" array, in array order.
		HttpParam param = new HttpParam();
		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/apk/app/getAppUpdatePushInfo")
				.addForm("userAppInfo", userAppInfo).setProjectName("/RlkApp")
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							L.e(TAG, "getNewAppPushInfo--"
									+ content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat == 1) {
										result.setMessage(content);
										JSONArray objData = obj
												.getJSONArray("data");

										List<AppPushInfo> pushInfoList = new ArrayList<AppPushInfo>();
										// An empty data array yields an empty list with error 0.
										// If any element lacks one of the three required arrays,
										// the whole reply fails with -3 and no partial list is
										// returned.
										for (int i = 0; i < objData.length(); i++) {
											JSONObject jsonObject = objData
													.getJSONObject(i);
											AppPushInfo info = new AppPushInfo();
											info.appId = jsonObject
													.optString("appId");
											info.appName = jsonObject
													.optString("appName");
											info.appSize = jsonObject
													.optInt("appSize");
											info.author = jsonObject
													.optString("author");
											info.downloadCount = jsonObject
													.optInt("downloadCount");
											info.language = jsonObject
													.optString("language");
											info.md5 = jsonObject.optString("md5");
											info.updateTime = jsonObject
													.optString("updateTime");
											info.lastPushTime = jsonObject
													.optString("lastPushTime");
											info.packageName = jsonObject
													.optString("packageName");
											info.versionCode = jsonObject
													.optInt("versionCode");
											info.versionName = jsonObject
													.optString("versionName");
											info.description = jsonObject
													.optString("description");
											info.priority = jsonObject
													.optInt("priority");
											info.updateDesc = jsonObject
													.optString("updateDesc");
											info.iconImgUrl = jsonObject
													.optString("iconImgUrl");
											info.apkUrl = jsonObject
													.optString("apkUrl");
											info.previewImgUrl = jsonObject
													.optString("previewImgUrl");
											info.introduce = jsonObject
													.optString("introduce");

											List<String> tagList = new ArrayList<String>();
											JSONArray tagArray = jsonObject
													.getJSONArray("tags");
											for (int j = 0; j < tagArray
													.length(); j++) {
												tagList.add(tagArray
														.getString(j));
											}
											info.tags = tagList;

											List<String> mainImgList = new ArrayList<String>();
											JSONArray mainImgArray = jsonObject
													.getJSONArray("mainImgList");
											for (int j2 = 0; j2 < mainImgArray
													.length(); j2++) {
												mainImgList.add(mainImgArray
														.getString(j2));
											}
											info.mainImgList = mainImgList;

											List<RelativeAppInfo> relativeApp = new ArrayList<RelativeAppInfo>();
											JSONArray relativeAppArray = jsonObject
													.getJSONArray("relativeApp");
											for (int k = 0; k < relativeAppArray
													.length(); k++) {
												JSONObject relativeApp1 = relativeAppArray
														.getJSONObject(k);
												RelativeAppInfo relativeApp2 = new RelativeAppInfo();
												relativeApp2.countDownload = relativeApp1
														.optInt("countDownload");
												relativeApp2.packageName = relativeApp1
														.optString("packageName");
												relativeApp2.appName = relativeApp1
														.optString("appName");
												relativeApp2.iconUrl = relativeApp1
														.optString("iconUrl");
												relativeApp2.versionCode = relativeApp1
														.optInt("versionCode");
												relativeApp2.appid = relativeApp1
														.optInt("appId");
												relativeApp2.versionName = relativeApp1
														.optString("versionName");
												relativeApp.add(relativeApp2);
											}
											info.relativeApp = relativeApp;
											pushInfoList.add(info);
										}
										result.setResultObject(pushInfoList);
									} else {
										result.setStatus(stat);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);

		if (mSessionInfo.mSessionId != null) {
			param.addHeader("Cookie", mSessionInfo.mSessionId);
		}
		mHttpHelper.addRequest(param);
	}

	/**
	 * 获取更新push数量
	 */
	public void getAppUpdatePushCount(String userAppInfo,
			final HttpCallback callback) {
		// Uses the same userAppInfo form field as getAppUpdatePushInfo but expects a top-level
		// "count" integer, not a data object.
		HttpParam param = new HttpParam();
		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/apk/app/getAppUpdatePushCount")
				.addForm("userAppInfo", userAppInfo).setProjectName("/RlkApp")
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							L.e(TAG, "getAppUpdatePushCount--"
									+ content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat == 1) {
										// The count is boxed to an Integer as the result object; a
										// reply with status 1 but no count key fails with -3.
										int cnt = obj.getInt("count");
										result.setResultObject(cnt);
									} else {
										result.setStatus(stat);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);

		if (mSessionInfo.mSessionId != null) {
			param.addHeader("Cookie", mSessionInfo.mSessionId);
		}
		mHttpHelper.addRequest(param);
	}

	/**
	 * 获取用户push策略
	 */
	public void getUserPushService(final HttpCallback callback) {
		// Sends no form fields, only the session cookie when one is set.
		HttpParam param = new HttpParam();
		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath("/apk/app/getUserPushService")
				.setProjectName("/RlkApp")
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String content = getChunkedContent(response);
							L.e(TAG, "getUserPushService--"
									+ content);
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									int stat = obj.getInt("status");
									if (stat == 1) {
										// A missing userPushServer key still counts as success,
										// with the empty string as the result object.
										String server = obj.optString(
												"userPushServer", "");
										result.setResultObject(server);
									} else {
										result.setStatus(stat);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else if (Util.isConnected(mContext) == false) {
							result.mErrorNo = -7;
						}
					}
				}).setCallback(callback);

		if (mSessionInfo.mSessionId != null) {
			param.addHeader("Cookie", mSessionInfo.mSessionId);
		}
		mHttpHelper.addRequest(param);
	}

	/**
	 * Downloads to Constants.PATCH_PATH + "_temp" in truncate mode, so each call starts from zero
	 * with no resume. The temp file is renamed to Constants.PATCH_PATH only after a successful
	 * write; there is no MD5 check.
	 */
	public int downloadPacth(String url, final HttpCallback callback) {
		UserCredential user = mUser.getUserCredential();
		final FileOutputStream outputFile;
		final String filePath = Constants.PATCH_PATH;
		try {
			mFilePath = filePath;
			// If the temp file cannot be opened, the callback gets -11 at once and -4 is returned,
			// with nothing queued.
			mOutputFile = outputFile = new FileOutputStream(filePath + "_temp", false);

		} catch (FileNotFoundException e) {
			HttpResult result = new HttpResult();
			result.mErrorNo = -11;
			callback.httpResult(result);
			return -4;
		}

		HttpParam param = new HttpParam();
		if (user != null) {
			param.addForm("userid", user.mUserId).addForm("token", user.mToken);
		}
		param.setMethod(2)
				.setURL(url)
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							// writeResponseFile returns 0 on success. On any other value the temp
							// file is deleted and the callback sees -6.
							int ret = writeResponseFile(response, outputFile);
							if (ret == 0) {
								Util.rename(filePath + "_temp", filePath);
							} else {
								File file = new File(filePath + "_temp");
								if (file.exists()) {
									file.delete();
								}
								result.mErrorNo = -6;
							}
						} else {
							// On transport failure only the stream is closed; the truncated temp
							// file stays and is overwritten on the next call.
							closeQuietly(outputFile);
							if (Util.isConnected(mContext) == false) {
								result.mErrorNo = -7;
							}
						}
					}
				}).setCallback(callback);
		mHttpHelper.addRequest(param);
		return 0;
	}

	/**
	 * Returns -2 or -3 for missing package name or arguments without calling the callback. The
	 * server path is relative and goes under project /RlkApp, and the request is queued with
	 * addRequest2 rather than addRequest.
	 */
	public int downloadAppApk(final String appid, String url,
			final String savePath, final String md5, final HttpCallback callback) {
		HttpParam param = new HttpParam();
		if (mContext.getPackageName() == null) {
			return -2;
		} else if (url == null || savePath == null || md5 == null) {
			return -3;
		}

		final FileOutputStream outputFile;
		try {
			// The temp name includes the expected MD5, so a partial file is resumed only by a
			// later download expecting the same hash. An existing file is opened for append and
			// its length is sent as a bare number; for example, 5000 bytes already stored sends
			// range "5000".
			File file = new File(savePath + "_temp_" + md5);
			if (file.exists()) {
				outputFile = new FileOutputStream(file, true);
				param.addHeader("range", "" + file.length());
				L.e(TAG, "duandian---" + file.length());
			} else {
				L.e(TAG, "chongxin---" + file.length());
				outputFile = new FileOutputStream(file, false);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Unlike downloadApk1 and downloadApk, an open failure here returns -4 without
			// notifying the callback.
			return -4;
		}

		param.setMethod(2)
				.setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort())
				.setPath(url)
				.addForm("md5", md5)
				.setProjectName("/RlkApp")
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							int ret = writeResponseFile(response, outputFile);
							// A complete file with the wrong MD5 is deleted, so the next attempt
							// starts over instead of appending to corrupt data. A write failure
							// keeps the temp file for a later resume.
							if (ret == 0
									&& !matchesMd5(savePath + "_temp_" + md5, md5)) {
								new File(savePath + "_temp_" + md5).delete();
								result.mErrorNo = -6;
							} else if (ret == 0) {
								// The download log is sent with a callback that ignores every
								// event, and its return value is dropped. The rename and the
								// install run right after it, without waiting for that request.
								recordApkDownloadLog(appid, new HttpCallback() {

									@Override
									public void httpUploadProcess(long upbytes) {
									}

									@Override
									public void httpResult(HttpResult result) {
									}

									@Override
									public void httpDownloadProcess(
											long downbytes) {
									}
								});
								Util.rename(savePath + "_temp_" + md5,
										savePath);
								// The install is started only after the rename, so it receives the
								// final savePath, not the temp name.
								Util.autoInstallApk(savePath, mContext);
							} else {
								result.mErrorNo = -6;
							}
						} else {
							closeQuietly(outputFile);
							if (Util.isConnected(mContext) == false) {
								result.mErrorNo = -7;
							}
						}
					}
				}).setCallback(callback);
		mHttpHelper.addRequest2(param);
		return 0;
	}

	/**
	 * 下载apk并安装
	 */
	public int downloadApk1(String url, final String savePath, final String md5,
			final HttpCallback callback) {
		// Same temp-file, resume and MD5 rules as downloadAppApk, but it uses the caller's full
		// URL, sends credentials when logged in plus updateCode=1, and sends no download log.
		UserCredential user = mUser.getUserCredential();
		if (mContext.getPackageName() == null) {
			return -2;
		} else if (url == null || savePath == null || md5 == null) {
			return -3;
		}
		HttpParam param = new HttpParam();
		if (user != null) {
			param.addForm("userid", user.mUserId).addForm("token", user.mToken);
		}
		final FileOutputStream outputFile;
		try {
			File file = new File(savePath + "_temp_" + md5);
			if (file.exists()) {
				outputFile = new FileOutputStream(file, true);
				param.addHeader("range", "" + file.length());
				L.e(TAG, "duandian---" + file.length());
			} else {
				L.e(TAG, "chongxin---" + file.length());
				outputFile = new FileOutputStream(file, false);
			}
		} catch (FileNotFoundException e) {
			// An open failure is reported to the callback as -6 at once, and -4 is also returned.
			HttpResult result = new HttpResult();
			result.mErrorNo = -6;
			callback.httpResult(result);
			return -4;
		}
		param.setMethod(2)
				.setURL(url)
				.addForm("md5", md5)
				.addForm("updateCode", "1")
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							int ret = writeResponseFile(response, outputFile);
							// Order matters: the MD5 mismatch is tested first, so the rename and
							// install in the next branch happen only for a complete file with a
							// matching hash.
							if (ret == 0
									&& !matchesMd5(savePath + "_temp_" + md5, md5)) {
								new File(savePath + "_temp_" + md5).delete();
								result.mErrorNo = -6;
							} else if (ret == 0) {
								Util.rename(savePath + "_temp_" + md5, savePath);
								Util.autoInstallApk(savePath, mContext);
							} else {
								result.mErrorNo = -6;
							}
						} else {
							closeQuietly(outputFile);
							if (Util.isConnected(mContext) == false) {
								result.mErrorNo = -7;
							}
						}
					}
				}).setCallback(callback);
		mHttpHelper.addRequest2(param);
		return 0;
	}

	/**
	 * Like downloadApk1, but the resume header uses the HTTP byte-range form and a successful
	 * download is logged and renamed without being installed.
	 */
	public int downloadApk(String appid, String url, final String savePath,
			final String md5, final HttpCallback callback) {
		UserCredential user = mUser.getUserCredential();

		if (mContext.getPackageName() == null) {
			return -2;
		} else if (url == null || savePath == null || md5 == null) {
			return -3;
		}
		HttpParam param = new HttpParam();
		if (user != null) {
			param.addForm("userid", user.mUserId).addForm("token", user.mToken);
		}
		final FileOutputStream outputFile;
		try {
			File file = new File(savePath + "_temp_" + md5);
			if (file.exists()) {
				outputFile = new FileOutputStream(file, true);
				// The range value follows the "bytes=N-" form; for example, a 5000-byte partial
				// file asks for "bytes=5000-", which requests everything from offset 5000 onward.
				param.addHeader("range", "bytes=" + file.length() + "-");
				L.e(TAG, "duandian---" + file.length());
			} else {
				L.e(TAG, "chongxin---" + file.length());
				outputFile = new FileOutputStream(file, false);
			}
		} catch (FileNotFoundException e) {
			HttpResult result = new HttpResult();
			result.mErrorNo = -6;
			callback.httpResult(result);
			return -4;
		}

		param.setMethod(2)
				.setURL(url)
				.addForm("md5", md5)
				.addForm("updateCode", "1")
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							int ret = writeResponseFile(response, outputFile);
							if (ret == 0
									&& !matchesMd5(savePath + "_temp_" + md5, md5)) {
								new File(savePath + "_temp_" + md5).delete();
								result.mErrorNo = -6;
							} else if (ret == 0) {
								// The appid captured here is the method argument; the log
								// request's outcome is ignored and does not affect the rename or
								// the result passed to the caller.
								recordApkDownloadLog(appid, new HttpCallback() {

									@Override
									public void httpUploadProcess(long upbytes) {
									}

									@Override
									public void httpResult(HttpResult result) {
									}

									@Override
									public void httpDownloadProcess(
											long downbytes) {
									}
								});
								Util.rename(savePath + "_temp_" + md5, savePath);
							} else {
								result.mErrorNo = -6;
							}
						} else {
							closeQuietly(outputFile);
							if (Util.isConnected(mContext) == false) {
								result.mErrorNo = -7;
							}
						}
					}
				}).setCallback(callback);
		mHttpHelper.addRequest2(param);
		return 0;
	}

	/**
	 * Passes the URL to HttpThreadPool2's cancelTask. Because the download methods reopen an
	 * existing temp file in append mode, a later call with the same savePath and md5 continues
	 * from that file's length.
	 */
	public void downloadAppApkPause(String url) {
		HttpThreadPool2.getHttpThreadPool().cancelTask(url);
	}

	/**
	 * 获取合成的安装包，结果通过apkCallback返回
	 * 0：合成成功 -2：md5校验和不相同 -3:old-apk、pacth.apk不存在 -4：合成失败
	 */
	public void getSyntheticApk(final String md5, final ApkCallback apkCallback) {

		// Each call replaces the callback and mCoon fields before the file check. The binder
		// callback reads mCoon when it runs, to unbind the connection.
		callback = new AIDLCallback.Stub() {

			@Override
			public void returnNewApkPath(int code) throws RemoteException {
				L.e(TAG, "getSyntheticApk_code==" + code);
				int result = 0;
				if (code == 0) {
					// The merged APK's hash is compared with exact, case-sensitive equals, unlike
					// matchesMd5. An empty md5 argument or a failed hash therefore gives -2 even
					// when the service reports success.
					String hecheng_md5 = Util.toMd5(Constants.NEW_APK_PATH);
					L.e(TAG, "hecheng_md5--" + hecheng_md5);
					L.e(TAG, "new_md5--" + md5);
					if (TextUtils.isEmpty(md5) == false
							&& TextUtils.isEmpty(hecheng_md5) == false
							&& hecheng_md5.equals(md5) == true) {
						result = 0;
					} else {
						result = -2;
					}
				} else {
					result = -4;
				}
				// The outcome goes to HttpHelper's handler as message 100, with the code in arg1
				// and apkCallback in obj. That handler decides which thread finally calls
				// apkCallback.
				Message msg = new Message();
				msg.what = 100;
				msg.arg1 = result;
				msg.obj = apkCallback;
				mHttpHelper.getmHandler().sendMessage(msg);
				// Unbinding after the single reply means a new bind is needed for each merge.
				mContext.unbindService(mCoon);
			}
		};
		mCoon = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mIMyServer = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The callback is registered before patchNewApk is requested, so the service
				// already has a client to report the merge result to.
				mIMyServer = IMyService.Stub.asInterface(service);
				if (mIMyServer != null) {
					try {
						mIMyServer.registerClient(callback);
						mIMyServer.patchNewApk(Constants.OLD_APK_PATH,
								Constants.PATCH_PATH, Constants.NEW_APK_PATH);
					} catch (RemoteException e) {
						e.printStackTrace();
						// A failed remote call is reported as merge failure -4 through the same
						// handler message, and this connection unbinds itself.
						Message msg = new Message();
						msg.what = 100;
						msg.arg1 = -4;
						msg.obj = apkCallback;
						mHttpHelper.getmHandler().sendMessage(msg);
						mContext.unbindService(this);
					}
				}
			}
		};

		// When the old APK copy or the patch file is missing, apkCallback.result(-3) runs directly
		// on the calling thread, without the handler, and no binding is attempted.
		if (new File(Constants.OLD_APK_PATH).exists() == false
				|| new File(Constants.PATCH_PATH).exists() == false) {
			apkCallback.result(-3);
		} else {
			// The explicit action plus package restricts the bind to the patch service package;
			// BIND_AUTO_CREATE starts the service if it is not already running.
			Intent intent = new Intent();
			intent.setAction("com.velsatec.utils.PatchService");
			intent.setPackage("com.velsatec.utils");
			// flags = 0 or BIND_AUTO_CREATE 方式启动service，参数可以设置为0
			// 如果设置为BIND_AUTO_CREATE 那么系统就会动态的创建service
			mContext.bindService(intent, mCoon, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * getApplicationInfo throws when the package is unknown, and any exception yields false.
	 * GET_UNINSTALLED_PACKAGES also matches packages removed but with data kept.
	 */
	public boolean checkServiceExist() {
		boolean checkSdk = false;
		try {
			mContext.getPackageManager().getApplicationInfo("com.velsatec.utils",
					PackageManager.GET_UNINSTALLED_PACKAGES);
			checkSdk = true;
		} catch (Exception e) {
		}
		return checkSdk;
	}

	/**
	 * Binder callback and connection of the latest getSyntheticApk call, stored as fields so each
	 * can refer to the other.
	 */
	AIDLCallback callback;
	ServiceConnection mCoon;

	/**
	 * A failed hash (null) counts as a mismatch. The comparison ignores case, so an uppercase
	 * expected value matches a lowercase computed hash.
	 */
	private boolean matchesMd5(String path, String expectedMd5) {
		String actual = Util.toMd5(path);
		return actual != null && actual.equalsIgnoreCase(expectedMd5);
	}

	/**
	 * A null argument does nothing, and an IOException is printed, not thrown, so failure branches
	 * can close streams without extra try blocks.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the installed APK of packageName over Constants.OLD_APK_PATH in 4048-byte chunks. It
	 * returns true only when the whole copy and both closes succeed; any exception, including a
	 * null source path, gives false.
	 */
	public boolean copyOldApkToSdCard(String packageName) {
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			String oldApkPath = Util.getSourceApkPath(mContext, packageName);
			inputStream = new FileInputStream(oldApkPath);
			output = new FileOutputStream(Constants.OLD_APK_PATH,
					false);

			byte[] temp = new byte[4048];
			while (true) {
				// read returns -1 at end of file, which ends the loop. The loop also stops on 0,
				// which for this nonzero length happens only at end of stream.
				int n = inputStream.read(temp, 0, 4048);
				if (n <= 0) {
					break;
				}
				output.write(temp, 0, n);
			}
			// Closing here lets close errors send the method to the catch blocks and return false.
			// The repeat closes in finally have no effect on already closed file streams.
			output.close();
			inputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(output);
			closeQuietly(inputStream);
		}
		return false;
	}

	/**
	 * Sends appid under the "path" name both as a form field and as a parameter, under project
	 * /RlkAppSrv. On status 1 the signed URL is returned as the result message.
	 */
	public void getSignUrl(String appid, HttpCallback callback) {
		HttpParam param = new HttpParam();
		param.setMethod(2).setScheme(Configuration.getServerScheme())
				.setHost(Configuration.getServerAddress())
				.setPort(Configuration.getServerPort()).setPath("/app/getDownUrl")
				.setProjectName("/RlkAppSrv").setmPrePath("")
				.addForm("path", appid).addParam("path", appid)
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result,
							CloseableHttpResponse response) {
						// A cancelled request is reported as -5 without reading the body.
						if (isCancel()) {
							result.mErrorNo = -5;
						} else {
							if (result.mErrorNo == 0) {
								String content = getChunkedContent(response);
								L.e(TAG, "getSignUrl--"
										+ content);

								if (content != null) {

									try {
										JSONObject obj = new JSONObject(
												content);
										int stat = obj.getInt("status");
										switch (stat) {
										case 1:
											// optString gives "" for a missing sign_url, so a
											// status-1 reply without it passes an empty URL on as
											// success.
											String signUrl = "" + obj.optString("sign_url");
											result.setMessage(signUrl);
											break;
										default:
											result.setStatus(stat);
											result.mErrorNo = -5;
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										result.mErrorNo = -3;
									}
								} else {
									result.mErrorNo = -4;
								}

							} else if (Util.isConnected(mContext) == false) {
								result.mErrorNo = -7;
							}

						}
					}
				}).setCallback(callback);
		// Queued with addRequest2, the same helper queue the APK downloads use.
		mHttpHelper.addRequest2(param);
	}

	/**
	 * Two-step download: first getSignUrl for appid, then downloadApk with the signed URL. The
	 * numeric id, converted to a string, becomes downloadApk's appid for the download log.
	 */
	public void downloadApkBySignUrl(final int id, final String md5, String appid, final String savePath,
			final HttpCallback callback) {
		HttpCallback c = new HttpCallback() {

			@Override
			public void httpUploadProcess(long upbytes) {
			}

			@Override
			public void httpResult(HttpResult result) {
				if (result.mErrorNo == 0) {
					final String signUrl = result.getMessage();
					L.e("signUrl--" + signUrl);
					// Only the final download result reaches the caller's callback. A failure in
					// the sign-URL step is passed on unchanged through the else branch.
					downloadApk(id+"", signUrl, savePath, md5, callback);

				} else {
					callback.httpResult(result);

				}

			}

			@Override
			public void httpDownloadProcess(long downbytes) {
			}
		};
		getSignUrl(appid, c);
	}
	
	/**
	 * Same two-step chain as downloadApkBySignUrl, but the signed URL goes to downloadPacth, so
	 * the patch lands at Constants.PATCH_PATH.
	 */
	public void downloadPacthBySignUrl(String appid, final HttpCallback callback) {
		HttpCallback c = new HttpCallback() {

			@Override
			public void httpUploadProcess(long upbytes) {
			}

			@Override
			public void httpResult(HttpResult result) {
				if (result.mErrorNo == 0) {
					final String signUrl = result.getMessage();
					L.e("signUrl--" + signUrl);
					downloadPacth(signUrl,callback);

				} else {
					callback.httpResult(result);

				}

			}

			@Override
			public void httpDownloadProcess(long downbytes) {
			}
		};
		getSignUrl(appid, c);
	}
	

}
