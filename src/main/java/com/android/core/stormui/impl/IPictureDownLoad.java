/*
 * Strategy interface for turning an ad's images into drawables; the implementations shown fetch
 * the icon, the picture, both or neither, and report through one DrawbleDownloadCallBack.
 */
package com.android.core.stormui.impl;

import android.support.annotation.NonNull;

import com.android.core.stormui.image.PictureDownloadUtil;
import com.zero.iad.core.bean.TAdNativeInfo;

public interface IPictureDownLoad {
    void downLoadImage(@NonNull TAdNativeInfo tAdNativeInfo, PictureDownloadUtil.DrawbleDownloadCallBack drawbleDownloadCallBack);
}
