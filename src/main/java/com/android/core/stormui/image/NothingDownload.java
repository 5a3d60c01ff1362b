/*
 * Skips all downloading and at once reports success with a null icon and a null picture, for
 * callers that need no images but still expect the callback.
 */
package com.android.core.stormui.image;

import android.support.annotation.NonNull;

import com.android.core.stormui.impl.IPictureDownLoad;
import com.zero.iad.core.bean.TAdNativeInfo;

public class NothingDownload implements IPictureDownLoad {
    @Override
    public void downLoadImage(@NonNull TAdNativeInfo adNativeInfo, PictureDownloadUtil.DrawbleDownloadCallBack drawbleDownloadCallBack) {
        if(drawbleDownloadCallBack != null) {
            drawbleDownloadCallBack.onSucceed(null, null);
        }
    }
}
