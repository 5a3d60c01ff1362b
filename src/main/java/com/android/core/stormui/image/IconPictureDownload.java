/*
 * Starts the icon and picture downloads one after the other and reports onSucceed with both
 * drawables only once both have succeeded. It counts successes in instance fields that both
 * callbacks share. A failure of either download resets the count and reports onFailed at once.
 */
package com.android.core.stormui.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.android.core.stormui.impl.IPictureDownLoad;
import com.zero.iad.core.bean.TAdNativeInfo;

public class IconPictureDownload implements IPictureDownLoad {

    /**
     * sucessCount counts finished downloads toward total; because it is instance state,
     * overlapping calls on one instance share the same count.
     */
    private int sucessCount = 0;
    private int total = 2;
    private Drawable icon = null;
    private Drawable picture = null;

    @Override
    public void downLoadImage(@NonNull TAdNativeInfo adNativeInfo, final PictureDownloadUtil.DrawbleDownloadCallBack drawbleDownloadCallBack) {
        // A null ad or callback returns without reporting anything.
        if (adNativeInfo == null || drawbleDownloadCallBack == null)
            return;

        PictureDownloadUtil.DownloadIcon(adNativeInfo, new PictureDownloadUtil.BitmapDownloadCallBack() {
            @Override
            public void onSucceed(Drawable drawable) {
                sucessCount++;
                icon = drawable;
                // Example: the icon arrives first, so the count is 1 and nothing is reported; the
                // picture then arrives, the count reaches 2, equal to total, the count resets to 0
                // and both drawables are passed on.
                if (sucessCount == total) {
                    sucessCount = 0;
                    drawbleDownloadCallBack.onSucceed(icon, picture);
                }
            }

            @Override
            public void onFailed() {
                // A failure reports right away; if the other download later succeeds, it only
                // raises the count to 1 and triggers nothing.
                sucessCount = 0;
                drawbleDownloadCallBack.onFailed();
            }
        });

        PictureDownloadUtil.DownloadPicture(adNativeInfo, new PictureDownloadUtil.BitmapDownloadCallBack() {
            @Override
            public void onSucceed(Drawable drawable) {
                sucessCount++;
                picture = drawable;
                if (sucessCount == total) {
                    sucessCount = 0;
                    drawbleDownloadCallBack.onSucceed(icon, picture);
                }
            }

            @Override
            public void onFailed() {
                sucessCount = 0;
                drawbleDownloadCallBack.onFailed();
            }
        });
    }
}
