/*
 * Uploads a local file, first asking the server by MD5 whether it already holds a file with the
 * same content, so a known file is answered without sending its bytes. upLoadFile builds a
 * TUDCMediaInfo and starts the MD5 check. The check reply (what 39) either completes with the
 * returned URL or starts the real upload, using the file's UUID as the request key. The upload
 * reply (what 40) and progress events find the caller's listener in mListenerMap by that key. The
 * media and onFileUpLoadListener fields are shared by all calls on one object, which is why the
 * check callback restores them before handing on.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpProgressListener;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCMediaInfo;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.json.Tson;
import com.transsion.tudc.core.R;
import com.transsion.tudc.core.request.net.RequestSigner;
import com.transsion.tudc.core.request.data.response.UploadAvatarResponse;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class FileUpLoadModel implements IFileUpLoadModel, TUDCHttpProgressListener, TUDCHttpResultListener {
    private final String TAG = FileUpLoadModel.class.getSimpleName();
    private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();
    /**
     * Maps each upload's UUID string to its OnFileUpLoadListener. An entry is added when the real
     * upload starts and removed when that upload's what 40 reply is handled.
     */
    private HashMap mListenerMap = new HashMap();

    private TUDCMediaInfo media;
    private TudcInnerListener.OnFileUpLoadListener onFileUpLoadListener;

    @Override
    public void upLoadFile(String file_name, String path, int thumb_channel, int upload_target, Object user_data,
                           int thumb_img_width, int thumb_img_height, TudcInnerListener.OnFileUpLoadListener onFileUpLoadListener) {

        // media and the listener are single fields; each check reply restores the file and
        // listener of its own call before it is handled.
        media = new TUDCMediaInfo();// 多媒体文件对象信息
        // Fallback name that is kept only when path does not exist on disk. An existing file takes
        // file_name, or its own name when file_name is empty.
        media.file_name = "2.jpg";// 上传的文件名
        media.path = path;// 上传的文件本地路径
        media.upload_type = 1;
        media.file_type = 0;
        // This UUID becomes the upload's user_data and its key in mListenerMap.
        media.UUID = UUID.randomUUID().toString();// 为此文件随机生成一个UUID标识
        // The MD5 is computed before the existence check below, and it is what the server uses to
        // look for an already-stored copy.
        media.file_md5 = RequestSigner.fileMd5(media.path);// 计算要上传图片的MD5值
        media.thumb_width = thumb_img_width; // 缩略图的宽度
        media.thumb_height = thumb_img_height;// 缩略图的高度
        media.not_checksum = 1;
        File f = new File(path);
        if (f.exists()) {
            if (TextUtils.isEmpty(file_name)) {
                media.file_name = f.getName();
            } else {
                media.file_name = file_name;
            }
        }
        this.onFileUpLoadListener = onFileUpLoadListener;
        // 先调用MD5校验接口，校验文件是否已存在
        final TUDCMediaInfo checkMedia = media;
        final TudcInnerListener.OnFileUpLoadListener checkListener = onFileUpLoadListener;
        tudcCenter.TUDCFileCheck(media.file_md5, 0, new TUDCHttpResultListener() {
            @Override
            public void TUDCOnResult(int httpHandle, int what, int error_type, String error_msg, int reserve, Object user_res, Object user_data) {
                media = checkMedia;
                FileUpLoadModel.this.onFileUpLoadListener = checkListener;
                // The check reply is handed to the same result handler as the upload reply; the
                // what code tells the two apart.
                FileUpLoadModel.this.TUDCOnResult(httpHandle, what, error_type, error_msg, reserve, user_res, user_data);
            }
        });
    }


    @Override
    public void TUDCOnProgress(int httpHandle, int progress, int total_progress, Object user_data) {
        String key = null;
        // Only a String user_data carries a key. Any other value leaves key null, and the progress
        // event is ignored.
        if (user_data != null && user_data instanceof String) {
            key = (String) user_data;
        }

        // A non-empty key is looked up in mListenerMap, so progress goes to the listener that was
        // stored when that upload started.
        if (!TextUtils.isEmpty(key)) {
            TudcInnerListener.OnFileUpLoadListener mFileUpLoadListener = (TudcInnerListener.OnFileUpLoadListener) mListenerMap.get(key);
            mFileUpLoadListener.onProgress(user_data, total_progress);
        }
    }

    @Override
    public void TUDCOnResult(int httpHandle, int what, int error_type, String error_msg, int reserve, Object user_res, Object user_data) {
        LogUtils.i(TAG, "FileUpLoadModel: TUDCOnResult httpHandle =" + httpHandle + " flag=" + what + " code=" + error_type + " msg=" + error_msg
                + " result:" + user_res + " user_data:" + user_data);

        String key = null;
        if (user_data != null && user_data instanceof String) {
            key = (String) user_data;
        }

        switch (what) {
            case 39:
                // The check reply is parsed as an UploadAvatarResponse. A non-empty file URL means
                // the server already has this MD5, and the caller completes without an upload.
                UploadAvatarResponse checkResponse = Tson.fromJson((String) user_res, UploadAvatarResponse.class);
                if (checkResponse != null && !TextUtils.isEmpty(checkResponse.getFileUrl())) {
                    if (onFileUpLoadListener != null) {
                        onFileUpLoadListener.onFileUpLoadCompleled(checkResponse.getFileUrl());
                    }
                } else {
                    // 文件不存在时再调用上传接口
                    tudcCenter.TUDCMediaUpload(media, media.UUID, this, this);//回调包括进度监听和结果监听
                    // The listener is keyed by the same UUID that was passed as the upload's
                    // user_data, so the what 40 reply and its progress events can find it.
                    mListenerMap.put(media.UUID, onFileUpLoadListener);
                }
                break;
            case 40:
                UploadAvatarResponse response = Tson.fromJson((String) user_res, UploadAvatarResponse.class);
                // Success needs both a parsed response with a URL and error_type 0. A URL that
                // comes with a non-zero error_type is still reported as an error.
                if (response != null && !TextUtils.isEmpty(response.getFileUrl())) {
                    System.out.println("ok gp: TUDCOnResult httpHandle =" + httpHandle + " flag=" + what + " code=" + error_type);
                    if (error_type == 0) {
                        if (!TextUtils.isEmpty(key)) {
                            TudcInnerListener.OnFileUpLoadListener mFileUpLoadListener = (TudcInnerListener.OnFileUpLoadListener) mListenerMap.get(key);
                            if (mFileUpLoadListener != null) {
                                mFileUpLoadListener.onFileUpLoadCompleled(response.getFileUrl());
                            }
                            mListenerMap.remove(key);
                        }
                    } else {
                        if (!TextUtils.isEmpty(key)) {
                            TudcInnerListener.OnFileUpLoadListener mFileUpLoadListener = (TudcInnerListener.OnFileUpLoadListener) mListenerMap.get(key);
                            if (mFileUpLoadListener != null) {
                                mFileUpLoadListener.onFileUpLoadError(error_type, error_msg);
                            }
                            mListenerMap.remove(key);
                        }
                    }
                } else {
                    // Without a URL the listener always gets an error. Code 4098 has its message
                    // replaced by the request_error_tip string when an application context is
                    // available.
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.OnFileUpLoadListener mFileUpLoadListener = (TudcInnerListener.OnFileUpLoadListener) mListenerMap.get(key);
                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }
                        if (mFileUpLoadListener != null) {
                            mFileUpLoadListener.onFileUpLoadError(error_type, error_msg);
                        }
                        // The entry is dropped after the final reply, so finished uploads do not
                        // stay in the map.
                        mListenerMap.remove(key);
                    }
                }
                break;
        }
    }
}
