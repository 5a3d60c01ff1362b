/*
 * Picks an image download strategy for a native ad from the ad id's group and from whether the ad
 * has an image and an icon. The branches are tried from top to bottom and the first match wins.
 * Every path returns a new, non-null IPictureDownLoad, ending with NothingDownload when no branch
 * applies.
 */
package com.android.core.stormui.factory;

import com.android.core.stormui.image.IconDownload;
import com.android.core.stormui.image.IconPictureDownload;
import com.android.core.stormui.image.NothingDownload;
import com.android.core.stormui.image.PictureDownload;
import com.android.core.stormui.impl.IPictureDownLoad;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.utils.AdTypeIds;
import com.zero.iad.core.bean.TAdNativeInfo;

public class ImageDownloaderSelector {
    /**
     * Group C returns before adNative is read; any other id calls adNative.getImage(), so adNative
     * must then be non-null. Example: a group A ad with an image but no icon gets PictureDownload,
     * a group A or B ad with only an icon gets IconDownload, and an ungrouped ad with only an
     * image gets NothingDownload.
     */
    public IPictureDownLoad selectDownloader(TAdNativeInfo adNative, String adId) {
        IPictureDownLoad download_mode = null;
        if (AdTypeIds.isGroupC(adId)) {
            download_mode = new NothingDownload();
            CS.Log().d("IStorm", "need nothing image");
        } else if (adNative.getImage() != null &&AdTypeIds.isGroupB(adId)) {
            download_mode = new PictureDownload();
            CS.Log().d("IStorm", "only need image");
        } else if (adNative.getImage() != null && adNative.getIcon() != null &&AdTypeIds.isGroupA(adId)) {
            download_mode = new IconPictureDownload();
            CS.Log().d("IStorm", "Icon&PictureDownload be called");
        } else if (adNative.getImage() != null&&AdTypeIds.isGroupA(adId)) {
            download_mode = new PictureDownload();
            CS.Log().d("IStorm", "PictureDownload be called");
        } else if (adNative.getIcon() != null) {
            download_mode = new IconDownload();
            CS.Log().d("IStorm", "IconDownload be called");
        } else {
            download_mode = new NothingDownload();
            CS.Log().d("IStorm", "NothingDownload be called");
        }
        return download_mode;
    }
}
