/*
 * Fetches only the ad's main picture through PictureDownloadUtil.DownloadPicture and passes it as
 * the picture argument, with null for the icon.
 */
package com.android.core.stormui.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.android.core.stormui.impl.IPictureDownLoad;
import com.zero.iad.core.bean.TAdNativeInfo;

public class PictureDownload implements IPictureDownLoad {
    @Override
    public void downLoadImage(@NonNull TAdNativeInfo adNativeInfo, final PictureDownloadUtil.DrawbleDownloadCallBack drawbleDownloadCallBack) {
        // DownloadPicture returns silently when the ad has no image, so neither callback fires
        // then.
        PictureDownloadUtil.DownloadPicture(adNativeInfo, new PictureDownloadUtil.BitmapDownloadCallBack() {
            @Override
            public void onSucceed(Drawable drawable) {
                // A null drawable is ignored and is not reported as a failure.
                if (drawable != null) {
                    if (drawbleDownloadCallBack != null) {
                        drawbleDownloadCallBack.onSucceed(null, drawable);
                    }
                }
            }

            @Override
            public void onFailed() {
                if (drawbleDownloadCallBack != null) {
                    drawbleDownloadCallBack.onFailed();
                }
            }
        });
    }
}
