/*
 * Three cloud-store operations: upload a file, download a file and look up a file's metadata. Each
 * public method first checks the user credential and package name, then builds an HttpParam from
 * the Configuration server settings plus userid, token and packageName form fields, and queues it
 * on the shared HttpHelper. A return of 0 only means the request was queued; the real outcome
 * reaches the HttpCallback later, after an anonymous response handler rewrites result.mErrorNo.
 * download keeps its target path and output stream in fields that its handler reads once the
 * response arrives.
 */
package com.velsatec.misdk.data;

import android.content.Context;

import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.account.UserCredential;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpHelper;
import com.velsatec.misdk.http.HttpParam;
import com.velsatec.misdk.http.HttpResponseHandler;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codes reported through the callback are -8 (no credential), -5 (server status not 1), -3 (bad
 * JSON), -4 (no body), -6 (file write failed) and -7 (request failed while offline).
 */
public class DataStore {
	private static final String TAG = "DataStore";
	private Context mContext;
	private HttpHelper mHttpHelper;
	private UserAccount mUserAccount;
	/**
	 * Both fields are set by the most recent download call and read by its response handler.
	 */
	private String mFilePath;
	private FileOutputStream mOutputFile;

	public DataStore(Context context) {
		mContext = context;
		mHttpHelper = HttpHelper.getHttpHelper();
		mUserAccount = new UserAccount(mContext);
	}

	/**
	 * Returns -1 after also reporting -8 through the callback. Returns -2 or -3 without invoking
	 * the callback at all, so callers must check the return value as well.
	 */
	public int upload(String version, String path, HttpCallback callback) {
		// get user credential
		UserCredential cred = mUserAccount.getUserCredential();
		if (cred == null) {
			HttpResult result = new HttpResult();
			result.mErrorNo = -8;
			callback.httpResult(result);
			return -1;
		}
		// get packagename
		String packageName = mContext.getPackageName();
		if (packageName == null)
			return -2;
		// get file's md5
		String md5 = Util.toMd5(path);
		if (md5 == null)
			return -3;
		HttpParam param = new HttpParam();
		// set method
		param.setMethod(2)
		// set scheme
				.setScheme(Configuration.getServerScheme())
				// set host
				.setHost(Configuration.getServerAddress())
				// set port
				.setPort(Configuration.getServerPort())
				// set path
				.setPath("/cloudstore/upload")
				// add parameter(userid)

				.addForm("userid", cred.mUserId)
				// add parameter(token)
				.addForm("token", cred.mToken)
				// add parameter(packagename)
				.addForm("packageName", packageName)
				// add parameter(version)
				.addForm("version", version)
				// add parameter(md5)
				.addForm("md5", md5)
				// add parameter(file)
				.addFile("file", path)
				.setResponseHandler(new HttpResponseHandler() {

					@Override
					public void handler(HttpResult result, CloseableHttpResponse response) {
						
						// A non-zero error code from the transport is kept unless the device is
						// offline, in which case it becomes -7.
						if (result.mErrorNo == 0) {
							String json = this.getChunkedContent(response);
							L.e(TAG, "upload--" + json);
							if (json != null) {
								try {
									JSONObject jsonObj = new JSONObject(json);
									int status = jsonObj.getInt("status");
									// Any status other than 1 is a server-side failure; the status
									// is stored on the result so the callback can read it.
									if (status != 1) {
										result.setStatus(status);
										result.mErrorNo = -5;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else {
							if (!Util.isConnected(mContext)) {
								result.mErrorNo = -7;
							}
						}
					}

				}).setCallback(callback);

		mHttpHelper.addRequest(param);
		return 0;
	}

	/**
	 * Writes into a temporary file named path + "_temp_" + md5 and renames it to path only after
	 * the body is fully written.
	 */
	public int download(final FileInfo info, String path, HttpCallback callback) {
		UserCredential cred = mUserAccount.getUserCredential();
		if (cred == null) {
			HttpResult result = new HttpResult();
			result.mErrorNo = -8;
			callback.httpResult(result);
			return -1;
		}
		// get packagename
		String packageName = mContext.getPackageName();
		if (packageName == null)
			return -2;
		if (info == null || path == null)
			return -3;
		// The handler reads this field, so a second download on the same DataStore before the
		// first response arrives would rename against the newer path.
		mFilePath = path;
		HttpParam param = new HttpParam();
		
		try {
			File file =new File(mFilePath + "_temp_"+info.mMD5);
			// With an existing partial file, say 1024 bytes, the stream opens in append mode and a
			// "range" header of "1024" asks the server for the remaining bytes.
			if(file.exists()){
				mOutputFile = new FileOutputStream(mFilePath + "_temp_"+info.mMD5,true);
				param.addHeader("range", file.length()+"");
				L.e(TAG, "duandian---"+file.length());
				
			}else{
				L.e(TAG, "chongxin---"+file.length());
			final String mos =mFilePath + "_temp_"+info.mMD5;
				
				// Without a partial file, the stream opens non-appending and any earlier content
				// is truncated.
				mOutputFile = new FileOutputStream(mos,false);
				
				
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -4;
		}
		param.setMethod(2)
		// set scheme
				.setScheme(Configuration.getServerScheme())
				// set host
				.setHost(Configuration.getServerAddress())
				// set port
				.setPort(Configuration.getServerPort())
				// set path
				.setPath("/cloudstore/download")
				// add parameter(userid)
				.addForm("userid", cred.mUserId)
				// add parameter(token)
				.addForm("token", cred.mToken)
				// add parameter(packagename)
				.addForm("packageName", packageName)
				// add parameter(filename)
				.addForm("filename", info.mFileName)
				// add parameter(version)
				.addForm("version", info.mVersion)
				// add parameter(md5)
				.addForm("md5", info.mMD5)
				// add parameter(fileid)
				.addForm("fileid", info.mFileId)
				// set response handler
				.setResponseHandler(new HttpResponseHandler() {
					@Override
					public void handler(HttpResult result, CloseableHttpResponse response) {
						
						if (result.mErrorNo == 0) {
							// writeResponseFile returning 0 means the body was written; any other
							// value becomes -6 and the temporary file keeps its name.
							if (this.writeResponseFile(response, mOutputFile) == 0) {
								//先生成临时文件的名字，但下载完成后再修改为原来的名字
								Util.rename(mFilePath +"_temp_"+ info.mMD5, mFilePath);
								
							} else {
								result.mErrorNo = -6;
							}
						} else {
							try {
								// On a failed request the stream is closed, and the partial
								// temporary file stays on disk for the next resumed attempt.
								mOutputFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (!Util.isConnected(mContext)) {
								result.mErrorNo = -7;
							}
						}
					}
				}).setCallback(callback);

		mHttpHelper.addRequest(param);
		return 0;
	}

	/**
	 * Looks up server metadata for a file name and version; on success the callback's result
	 * carries a FileInfo.
	 */
	public int getFileInfo(String filename, String version, HttpCallback callback) {
		UserCredential cred = mUserAccount.getUserCredential();
		if (cred == null) {
			HttpResult result = new HttpResult();
			result.mErrorNo = -8;
			callback.httpResult(result);
			return -1;
		}
		// get packagename
		String packageName = mContext.getPackageName();
		if (packageName == null)
			return -2;
		HttpParam param = new HttpParam();
		param.setMethod(2)
		// set scheme
				.setScheme(Configuration.getServerScheme())
				// set host
				.setHost(Configuration.getServerAddress())
				// set port
				.setPort(Configuration.getServerPort())
				// set path
				.setPath("/cloudstore/getFileInfo")
				// add parameter(userid)
				.addForm("userid", cred.mUserId)
				// add parameter(token)
				.addForm("token", cred.mToken)
				// add parameter(packagename)
				.addForm("packageName", packageName)
				// add parameter(filename)
				.addForm("filename", filename)
				// add parameter(version)
				.addForm("version", version)
				// set response handler
				.setResponseHandler(new HttpResponseHandler() {

					@Override
					public void handler(HttpResult result, CloseableHttpResponse response) {
						if (result.mErrorNo == 0) {
							String json = this.getChunkedContent(response);
							L.e(TAG, "getFileInfo--" + json);
							if (json != null) {
								FileInfo info = new FileInfo();
								try {
									JSONObject jsonObj = new JSONObject(json);
									int status = jsonObj.getInt("status");
									// Only status 1 fills the FileInfo. Any missing key in data
									// throws JSONException, which becomes -3 with no result
									// object.
									if (status == 1) {
										JSONObject data = jsonObj.getJSONObject("data");
										info.mFileName = data.getString("filename");
										info.mMD5 = data.getString("md5");
										info.mLastModifiedDate = data.getString("modifydate");
										info.mVersion = data.getString("version");
										info.mFileId = data.getString("fileid");
										info.mFileSize = data.getLong("filesize");
										info.mStatus = data.getInt("filestatus");
										result.setResultObject(info);
									} else {
										result.mErrorNo = -5;
										result.setStatus(status);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									result.mErrorNo = -3;
								}
							} else {
								result.mErrorNo = -4;
							}
						} else {
							if (!Util.isConnected(mContext)) {
								result.mErrorNo = -7;
							}
						}
					}
				}).setCallback(callback);

		mHttpHelper.addRequest(param);
		return 0;
	}
}
