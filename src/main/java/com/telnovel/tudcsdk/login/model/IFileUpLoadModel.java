/*
 * Declares the upload of one picture file with its thumbnail channel, target and size, answered
 * through an OnFileUpLoadListener.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for uploading a picture.
 */
public interface IFileUpLoadModel {
    void upLoadFile(String file_name, String path, int thumb_channel, int upload_target, Object user_data,
                    int thumb_img_width, int thumb_img_height, TudcInnerListener.OnFileUpLoadListener listener);
}
