/*
 * Resolves an ad's picture or icon into a Drawable for a BitmapDownloadCallBack. It first uses a
 * drawable the ad already holds. Otherwise it sends a DownLoadRequest for the URL. A missing URL,
 * a request error or a null response is reported as onFailed. When the drawable is already held,
 * the callback runs synchronously inside the call. DrawbleDownloadCallBack is the two-image
 * callback that the IPictureDownLoad implementations build on these single-image results.
 */
package com.android.core.stormui.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.http.callback.DrawableResponseListener;
import com.zero.iad.core.http.request.DownLoadRequest;
import com.zero.iad.core.http.request.RequestBase;

public class PictureDownloadUtil {
    //============================================================================================
    //================================Bitmap download=========================================
    //============================================================================================
    public interface BitmapDownloadCallBack {
        /**
         * Every path here passes a non-null drawable to onSucceed.
         */
        void onSucceed(Drawable drawable);

        void onFailed();
    }

    /**
     * tAdNativeInfo must be non-null, since getImage is called on it directly.
     */
    public static final void DownloadPicture(@NonNull TAdNativeInfo tAdNativeInfo, final BitmapDownloadCallBack bitmapDownloadCallBack) {

        final TAdNativeInfo.Image picture = tAdNativeInfo.getImage();
        // An ad without an image returns with no callback at all, unlike a missing URL, which
        // reports onFailed.
        if (picture == null) {
            return;
        }

        Drawable p = picture.getDrawable();
        // A drawable already on the image is used as it is, and the URL is not requested.
        if (p != null) {
            if (bitmapDownloadCallBack != null) {
                bitmapDownloadCallBack.onSucceed(p);
            }
            return;
        }

        String url = picture.getUrl();
        // An empty or null url is reported as a failure.
        if (!TextUtils.isEmpty(url)) {

            new DownLoadRequest().setListener(new DrawableResponseListener() {
                @Override
                public void onRequestSuccess(int i, Drawable bitmap, RequestBase requestBase) {
                    // A successful response with a null drawable is treated as a failure.
                    if (bitmap != null) {
                        if (bitmapDownloadCallBack != null) {
                            bitmapDownloadCallBack.onSucceed(bitmap);
                        }
                    } else {
                        if (bitmapDownloadCallBack != null) {
                            bitmapDownloadCallBack.onFailed();
                        }
                    }
                }

                @Override
                protected void onRequestError(TAdError tAdError) {
                    if (bitmapDownloadCallBack != null) {
                        bitmapDownloadCallBack.onFailed();
                    }
                }
            }).setUrl(url).netRequestPreExecute();
        } else if (bitmapDownloadCallBack != null) {
            bitmapDownloadCallBack.onFailed();
        }
    }

    public static final void DownloadIcon(@NonNull TAdNativeInfo tAdNativeInfo, final BitmapDownloadCallBack bitmapDownloadCallBack) {

        // DownloadIcon checks the callback first, so unlike DownloadPicture it does nothing at all
        // without one.
        if (bitmapDownloadCallBack == null) {
            return;
        }

        final TAdNativeInfo.Icon icon = tAdNativeInfo.getIcon();
        // A missing icon returns silently, as a missing image does in DownloadPicture.
        if (icon == null) {
            return;
        }

        Drawable p = icon.getIconDrawable();
        if (p != null) {
            if (bitmapDownloadCallBack != null) {
                bitmapDownloadCallBack.onSucceed(p);
            }
            return;
        }

        String url = icon.getIconUrl();
        // An empty or null url is reported as a failure.
        if (!TextUtils.isEmpty(url)) {
            new DownLoadRequest().setListener(new DrawableResponseListener() {
                @Override
                public void onRequestSuccess(int i, Drawable bitmap, RequestBase requestBase) {
                    if (bitmap != null) {
                        if (bitmapDownloadCallBack != null) {
                            bitmapDownloadCallBack.onSucceed(bitmap);
                        }
                    } else {
                        if (bitmapDownloadCallBack != null) {
                            bitmapDownloadCallBack.onFailed();
                        }
                    }
                }

                @Override
                protected void onRequestError(TAdError tAdError) {
                    if (bitmapDownloadCallBack != null) {
                        bitmapDownloadCallBack.onFailed();
                    }
                }
            }).setUrl(url).netRequestPreExecute();

        } else {
            // The callback cannot be null here because of the check at the top.
            bitmapDownloadCallBack.onFailed();
        }
    }

    /**
     * An implementation passes null for whichever image it did not fetch, so receivers must accept
     * a null icon or picture.
     */
    public interface DrawbleDownloadCallBack {
        void onSucceed(Drawable icon, Drawable picture);
        void onFailed();
    }
}
