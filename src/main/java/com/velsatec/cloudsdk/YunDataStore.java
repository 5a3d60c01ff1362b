/*
 * Sends authenticated cloud backup requests: it uploads a local file, fetches per-category cloud
 * metadata, and downloads a category file into a temp file that is renamed on success. Each public
 * request method gets a credential, from UserAccount on xos builds or from TUDC otherwise. It then
 * builds an HttpParam aimed at the configured server and attaches a response handler that turns
 * the server reply into HttpResult.mErrorNo codes. Finally it queues the request on the
 * HttpHelper. Downloads stream through writeResponseFile1, which reports cumulative byte progress
 * to the request callback and obeys a shared static interrupt flag that cancelAllTask raises.
 */
package com.velsatec.cloudsdk;

import android.content.Context;
import android.util.Log;

import com.velsatec.misdk.account.SessionInfo;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.account.UserCredential;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpHelper;
import com.velsatec.misdk.http.HttpParam;
import com.velsatec.misdk.http.HttpResponseHandler;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.http.HttpThreadPool1;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;
import com.velsatec.xcloud.application.XCloudApplications;
import com.transsion.tudcui.TUDC;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class YunDataStore {
    private static final String TAG = "YunDataStore";
    private Context mContext;
    private HttpHelper mHttpHelper;
    private SessionInfo mSessionInfo;
    private UserAccount mUserAccount;
    /**
     * Regex character class running from space to '/', which includes '-', so a Content-Range such
     * as "bytes 100-999/1000" splits into four parts: bytes, 100, 999, 1000.
     */
    private final static String MATCH_RULE = "[ -/]";

    /**
     * The context is kept for connectivity checks in the handlers and for the package-name check
     * in fileDownload.
     */
    public YunDataStore(Context context) {
        mContext = context;
        mHttpHelper = HttpHelper.getHttpHelper();
        mUserAccount = new UserAccount(mContext);
    }

    /**
     * 把本地差异文件上传给服务器
     */
    public int upload(String category_type, String filePath, int count, HttpCallback callback) {
        // Returns -1 after calling the callback synchronously with mErrorNo -8 when no credential
        // is available, otherwise 0 once the request is queued; the upload outcome itself arrives
        // later through the callback.
        int result = 0;
        UserCredential credential = null;
        // Only this branch can give a null credential; the TUDC branch always builds one, turning
        // the open id into a string by concatenation.
        if (XCloudApplications.xos) {
            credential = mUserAccount.getUserCredential();
        } else {
            credential = new UserCredential();
            credential.mUserId = TUDC.getOpenId()+"";
            credential.mToken  = TUDC.getToken();
        }

        if (credential == null) {
            HttpResult httpResult = new HttpResult();
            httpResult.mErrorNo = -8;
            callback.httpResult(httpResult);
            result = -1;
        } else {
            HttpParam param = new HttpParam();
            // Form fields carry user id, token and count, the category type goes as a parameter,
            // and the file at filePath is attached under the field name "filePath".
            param.setMethod(2)
                    .setScheme(Configuration.getServerScheme())
                    .setHost(Configuration.getServerAddress())
                    .setPort(Configuration.getServerPort())
                    .setPath("/cloud/backup")
                    .addForm("userid", credential.mUserId)
                    .addForm("token", credential.mToken)
                    .addForm("count", "" + count)
                    .addParam("type", category_type)
                    .setProjectName("/RlkCloud")
                    .addFile("filePath", filePath).addForm("versionCode","99")
                    .setResponseHandler(new HttpResponseHandler() {
                        @Override
                        public void handler(HttpResult httpresult, CloseableHttpResponse response) {

                            // Maps the JSON "status" field: 1 leaves mErrorNo at 0, 0 becomes -10,
                            // and any other value is kept via setStatus and becomes -5.
                            // Unparseable JSON or a missing status gives -3, and a null body gives
                            // -4.
                            if (httpresult.mErrorNo == 0) {
                                JSONObject jsonObject = null;
                                String strResponse = getChunkedContent(response);
                                L.e(TAG, "upload--" + strResponse);
                                if (strResponse != null) {
                                    try {
                                        jsonObject = new JSONObject(strResponse);
                                        int status = jsonObject.getInt("status");
                                        switch (status) {
                                            case 1:
                                                break;
                                            case 0:
                                                httpresult.mErrorNo = -10;
                                                break;
                                            default:
                                                httpresult.setStatus(status);
                                                httpresult.mErrorNo = -5;
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        httpresult.mErrorNo = -3;
                                    }

                                } else {
                                    httpresult.mErrorNo = -4;
                                }
                            } else {
                                // A transport failure is rewritten to -7 only when the device
                                // reports no connection; otherwise the transport's own error code
                                // stays.
                                if (!Util.isConnected(mContext)) {
                                    httpresult.mErrorNo = -7;
                                }
                            }
                        }

                    }).setCallback(callback);

            L.e("param complete");
            // Queued with addRequest1, whereas getCloudInfo uses addRequest.
            mHttpHelper.addRequest1(param);

            result = 0;
        }
        return result;

    }

    /**
     * 获取云端信息
     */
    public int getCloudInfo(HttpCallback callback) {
        // Same credential and return rules as upload: -1 with callback mErrorNo -8 when no
        // credential is found, else 0 once queued.
        int result = 0;
        UserCredential credential = null;
        if (XCloudApplications.xos) {
            credential = mUserAccount.getUserCredential();
        } else {
            credential = new UserCredential();
            credential.mUserId = TUDC.getOpenId()+"";
            credential.mToken  = TUDC.getToken();
        }

        if (credential == null) {
            HttpResult httpResult = new HttpResult();
            httpResult.mErrorNo = -8;
            callback.httpResult(httpResult);
            result = -1;

        } else {
            HttpParam param = new HttpParam();
            param.setMethod(2)
                    .setScheme(Configuration.getServerScheme())
                    .setHost(Configuration.getServerAddress())
                    .setPort(Configuration.getServerPort())
                    .setPath("/cloud/checkMD5")
                    .addForm("userid", credential.mUserId)
                    .addForm("token", credential.mToken)
                    .setProjectName("/RlkCloud")
                    .setResponseHandler(new HttpResponseHandler() {
                        @Override
                        public void handler(HttpResult httpresult, CloseableHttpResponse response) {
                            JSONObject jsonObject = null;
                            JSONObject baseObject = null;
                            if (httpresult.mErrorNo == 0) {
                                String strResponse = getChunkedContent(response);
                                L.e(TAG, "getCloudInfo--" + strResponse);
                                if (strResponse != null) {
                                    try {
                                        baseObject = new JSONObject(strResponse);
                                        int status = baseObject.getInt("status");
                                        // On status 1 each key under "data" is a category type
                                        // whose object becomes one CloudInfo. Missing fields fall
                                        // back to the optXxx defaults (0 or empty string), but a
                                        // non-object value makes getJSONObject throw and the whole
                                        // reply becomes -3. For example, {"count":3,"size":2048}
                                        // under one key gives an entry with count 3, size 2048 and
                                        // empty md5 and updateTime.
                                        if (status == 1) {
                                            jsonObject = baseObject.getJSONObject("data");
                                            HashMap<String, CloudInfo> map = new HashMap<String, CloudInfo>();
                                            Iterator<String> iterator = jsonObject.keys();

                                            while (iterator.hasNext()) {
                                                String category_type = iterator.next();
                                                CloudInfo bean = new CloudInfo();
                                                JSONObject json = jsonObject.getJSONObject(category_type);
                                                bean.setCount(json.optInt("count"));
                                                bean.setMd5(json.optString("md5"));
                                                bean.setSize(json.optLong("size"));
                                                bean.setUpdateTime(json.optString("updateTime"));
                                                map.put(category_type, bean);
                                            }
                                            httpresult.setResultObject(map);
                                        } else if (status == 0) {
                                            httpresult.mErrorNo = -10;
                                        } else {
                                            httpresult.mErrorNo = -5;
                                            httpresult.setStatus(status);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        httpresult.mErrorNo = -3;
                                    }

                                } else {
                                    httpresult.mErrorNo = -4;
                                }
                            } else {
                                if (!Util.isConnected(mContext)) {
                                    httpresult.mErrorNo = -7;
                                }
                            }
                        }
                    }).setCallback(callback);
            mHttpHelper.addRequest(param);
        }
        return result;


    }

    /**
     * 从服务器下载文件
     */
    public int fileDownload(String category_type, String md5, String path, HttpCallback callback) {
        // Returns -1 (callback gets -8) with no credential, -2 when the context has no package
        // name, -3 for a null path, -4 when the temp file cannot be opened, and 0 once the request
        // is queued.
        int result = 0;
        UserCredential credential = null;
        if (XCloudApplications.xos) {
            credential = mUserAccount.getUserCredential();
        } else {
            credential = new UserCredential();
            credential.mUserId = TUDC.getOpenId()+"";
            credential.mToken  = TUDC.getToken();
        }
        if (credential == null) {
            HttpResult httpResult = new HttpResult();
            httpResult.mErrorNo = -8;
            callback.httpResult(httpResult);
            L.e("fileDownload--" + httpResult.mErrorNo);
            result = -1;

        } else {
            if (mContext.getPackageName() == null) {
                result = -2;
            } else {
                if (path == null) {
                    result = -3;

                } else {
                    final HttpParam param = new HttpParam();
                    try {


                        // Opened here, before the request runs; writeResponseFile1 closes it when
                        // the copy ends, and the handler closes it when no copy is made.
                        final FileOutputStream mOutputFile;
                        // The temp name ties partial data to the md5, so a retry with the same md5
                        // finds and extends it while a different md5 starts fresh; path itself is
                        // only written by the final rename.
                        File file = new File(path + "_temp_" + md5);
                        if (file.exists()) {
                            // resume a partial download into the existing temp file
                            mOutputFile = new FileOutputStream((path + "_temp_" + md5), true);
                            // The temp path is set on the param only when an earlier temp file
                            // exists; a fresh download leaves it unset.
                            param.setFilePath(path + "_temp_" + md5);
                            Log.e("gsk", "断点---" + file.length());

                        } else {
                            mOutputFile = new FileOutputStream((path
                                    + "_temp_" + md5), false);
                        }

                        // Copied into a final local so the anonymous handler can capture it.
                        final String filepath = path;
                        // Token and user id authenticate the request; MD5 and type select the file
                        // to fetch.
                        param.setMethod(2)
                                .setScheme(Configuration.getServerScheme())
                                .setHost(Configuration.getServerAddress()).setProjectName("/RlkTheme")
                                .setPort(-1).setPath("/cloud/recoveryCloud")
                                .addForm("token", credential.mToken)
                                .addForm("userid", credential.mUserId)
                                .setProjectName("/RlkCloud").addParam("MD5", md5)
                                .addParam("type", category_type).setResponseHandler(new HttpResponseHandler() {

                            @Override
                            public void handler(HttpResult httpresult, CloseableHttpResponse response) {
                                if (httpresult.mErrorNo == 0) {
                                    // A missing downloadStatus header is accepted and the body is
                                    // copied. Only a present header whose value is not "success"
                                    // aborts with -10, which closes the stream and leaves the temp
                                    // file untouched.
                                    Header status_head = response.getFirstHeader("downloadStatus");
                                    if (status_head != null) {
                                        String status = status_head.getValue();

                                        if (status == null || !status.equals("success")) {
                                            L.e("status---" + status);
                                            httpresult.mErrorNo = -10;
                                            closeStream(mOutputFile);
                                            return;
                                        }
                                    }
                                    // On a full copy the temp file is renamed to the target path.
                                    // On failure or interruption mErrorNo becomes -6 and the
                                    // partial temp file stays, so the next call with this md5
                                    // appends to it.
                                    int ret = writeResponseFile1(response, mOutputFile, param);
                                    if (ret == 0) {
                                        Util.rename(filepath + "_temp_" + md5, filepath);
                                    } else {
                                        httpresult.mErrorNo = -6;
                                    }

                                } else {
                                    // No copy will run on this path, so the stream is closed here
                                    // to release the file handle.
                                    closeStream(mOutputFile);
                                    if (!Util.isConnected(mContext)) {
                                        httpresult.mErrorNo = -7;
                                    }
                                }
                            }
                        }).setCallback(callback);
                        mHttpHelper.addRequest1(param);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        result = -4;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes the task with this key from the HttpThreadPool1 pool; unlike cancelAllTask it does
     * not raise the interrupt flag read by writeResponseFile1.
     */
    public void cancelTask(String key) {
        HttpThreadPool1.getHttpThreadPool().removeTask(key);

    }

    public void cancelAllTask() {
        // Besides cancelling pool tasks, raises the shared static flag that makes a running
        // writeResponseFile1 loop stop at its next chunk.
        HttpThreadPool1.getHttpThreadPool().cancelAllTask();
        com.velsatec.misdk.app.Constants.interruptUpload = true;
    }

    /**
     * Copies the response body into the stream and reports progress. Returns 0 when the body is
     * fully written and -1 on interruption or any error, and closes the stream in finally on every
     * path.
     */
    protected int writeResponseFile1(HttpResponse response,
                                     OutputStream fileOutputStream, HttpParam param) {

        // Progress starts at the Content-Range start, so a resumed download reports the total
        // bytes held. For example, a range starting at 100 followed by one 4048-byte read reports
        // 4148.
        long length = 0;
        Header range = response.getFirstHeader("Content-Range");
        if (range != null) {
            String contentRange = range.getValue();
            L.e("datastore", "Content-Range = " + contentRange);
            // "bytes start-end/total": progress starts at the range start
            Pattern pattern = Pattern.compile(MATCH_RULE);
            String[] numbers = pattern.split(contentRange);
            // Any other split shape leaves the starting count at 0.
            if (numbers.length == 4) {
                length = Long.parseLong(numbers[1]);
                Long.parseLong(numbers[3]);
            }
        } else {
            response.getEntity().getContentLength();
        }


        try {

            InputStream inputStream;
            inputStream = response.getEntity().getContent();
            int readLength = 0;
            byte[] buf = new byte[4048];
            // read returns -1 at end of stream, which ends the loop; each chunk is written with
            // its actual length because a read can fill less than the buffer.
            while ((readLength = inputStream.read(buf, 0, buf.length)) > 0) {
                try {
                    // The flag is checked before each write and cleared here. If no copy is
                    // running when cancelAllTask sets it, the next download to reach this check
                    // stops at its first chunk.
                    if (com.velsatec.misdk.app.Constants.interruptUpload) {
                        com.velsatec.misdk.app.Constants.interruptUpload = false;
                        return -1;
                    }
                    length += readLength;
                    fileOutputStream.write(buf, 0, readLength);

                    // Progress goes to the request's callback only when one is set, and the value
                    // is cumulative rather than the chunk size.
                    if (param != null && param.getHttpCallback() != null) {
                        param.getHttpCallback().httpDownloadProcess(length);

                    }
                } catch (IOException e) {
                    L.e("IOException--" + e.toString());
                    return -1;
                }

            }

            if (fileOutputStream != null)
                fileOutputStream.close();

            return 0;
        } catch (Exception e) {
            L.e("Exception--" + e.toString());
            return -1;
        } finally {
            closeStream(fileOutputStream);
        }

    }

    /**
     * Accepts a null stream and logs an IOException instead of throwing it, so the handler and
     * finally paths need no try blocks of their own.
     */
    private static void closeStream(OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            L.e("IOException--" + e.toString());
        }
    }

}
