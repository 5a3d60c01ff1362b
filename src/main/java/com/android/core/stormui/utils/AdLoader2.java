/*
 * Routes an ad request by its type code to one of four paths: a native ad, a banner ad, an
 * interstitial that may come from a cache, or a full-screen WelcomeActivity. The three fields hold
 * the ad objects this loader currently owns. Each new banner or native view hides the previous
 * one, and stopAd tears all of them down. Native results flow from the SDK listener built in
 * buildNativeRequest into showNativeAd, which downloads images before building the view. A freshly
 * loaded interstitial is not shown on its own; showInterstitial must be called once it has loaded.
 * Errors, timeouts and server responses go to the InterceptListener.
 */
package com.android.core.stormui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.android.core.stormui.AdLogger;
import com.android.core.stormui.StormCode;
import com.android.core.stormui.activity.WelcomeActivity;
import com.android.core.stormui.manager.CommonBannerManager;
import com.android.core.stormui.manager.CommonNativeManager;
import com.android.core.stormui.factory.ImageDownloaderSelector;
import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.image.PictureDownloadUtil;
import com.android.core.stormui.impl.IPictureDownLoad;
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.impl.ShowStateListener;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.report.StormxHttp;
import com.transsion.core.utils.ScreenUtil;
import com.zero.iad.core.ad.TAdInterstitial;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.IntercaptInfor;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.impl.TAdListener;

import java.util.HashMap;

public class AdLoader2 {

    /**
     * Native ad created by requestNative. showNativeAd and its image callback show nothing once
     * this is null, so when stopAd clears it, a pending display is cancelled.
     */
    private TAdNative nativeAd = null;
    /**
     * The view currently shown, either a CommonBannerManager or a CommonNativeManager. It is
     * hidden before any replacement is shown.
     */
    private ShowStateListener bannerAd = null;
    /**
     * Interstitial for type 9903, either taken from the AdLogger cache or newly created.
     * showInterstitial and stopAd act on it.
     */
    private TAdInterstitial interstitialAd = null;

    /**
     * Same as the full overload with expiredTime 0. That value only reaches banner types.
     */
    public void loadAd(String adKey, AdStyle adStyle, Context context, int orientations, String type, String placementId, InterceptListener listener, boolean init) {
        loadAd(adKey, adStyle, context, orientations, type, placementId, listener, 0, init);
    }

    public void loadAd(String adKey, AdStyle adStyle, Context context, int orientations, String type, String placementId, InterceptListener listener, int expiredTime, boolean init) {
        // A null or empty type does nothing and calls no listener method.
        if (!TextUtils.isEmpty(type)) {
            CS.Log().d("UI_TAG", "placementId:" + placementId);
            CS.Log().d("UI_TAG", "type:= " + type);

            // Each case group sets the conditions for a request. The first group requests a native
            // ad in any orientation; later groups require orientations 2 or 1, and some also need
            // API 19 (KitKat) or newer. When a condition fails, nothing is requested and the
            // listener is not called.
            switch (type) {
                //原生广告融合
                case "9013":
                case "9011":
                case "9012":
                case "9014":
                case "9001":
                case "9002":
                case "9003":
                case "9004":
                case "1201":
                case "401":
                case "602":
                case "702":
                case "802":
                case "201":
                case "1001":
                case "1101":
                    requestNative(adStyle, context, orientations, type, placementId, listener);
                    break;

                // These request a native ad only when orientations is 2; any other value skips the
                // request silently.
                case "9021":
                case "9022":
                case "9005":
                case "9006":
                case "501":
                case "202":
                case "002":
                case "001":
                case "003":
                case "102":
                case "101":
                case "601":
                case "701":
                case "801":
                    if (orientations == 2) {
                        requestNative(adStyle, context, orientations, type, placementId, listener);
                    }
                    break;

                // These request a native ad only when orientations is 1, the opposite of the group
                // above.
                case "8002":
                case "8001":
                case "8003":
                case "8004":
                case "8011":
                case "8012":
                case "8013":
                case "8014":
                    if (orientations == 1) {
                        requestNative(adStyle, context, orientations, type, placementId, listener);
                    }
                    break;

                // Needs both KitKat or newer and orientations 2.
                case "301":
                case "403":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (orientations == 2) {
                            requestNative(adStyle, context, orientations, type, placementId, listener);
                        }
                    }
                    break;

                // Banner types follow the same KitKat and orientation 2 rule, and expiredTime is
                // passed on only here.
                case "9901":
                case "9902":
                case "901":
                case "9031":
                case "9032":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (orientations == 2) {
                            requestBanner(context, orientations, type, placementId, listener, expiredTime);
                        }
                    }
                    break;

                case "9903":
                    // Uses the cached interstitial from the AdLogger singleton while it is still
                    // valid, otherwise loads a new one. isCacheValid is called a second time only
                    // for the log line.
                    AdLogger adLoader = AdLogger.getInstance(context);
                    boolean cache = adLoader.isCacheValid();
                    CS.Log().d("UI_TAG", "isCache:" + adLoader.isCacheValid());
                    if (cache) {
                        //展示缓存广告
                        CS.Log().d("UI_TAG", "当前缓存有效，使用缓存展示广告...");
                        // The cached ad is shown at once with a request built with cache true,
                        // which turns on showByApk. The display is reported under type 8.
                        interstitialAd = adLoader.getInterstitial();
                        interstitialAd.setAdRequest(buildInterstitialRequest(true, listener));
                        interstitialAd.show();

                        //缓存展示 计入统计
                        StormxHttp.getStormxHttp().reportByType("8");
                    } else {
                        //正常展示广告
                        CS.Log().d("UI_TAG", "当前无缓存或缓存失效，使用正常流程展示广告...");
                        // A new ad only starts loading here. Its onAdLoaded callback just logs, so
                        // it appears only when showInterstitial is called after isLoaded turns
                        // true. The init flag decides showByApk for this request.
                        interstitialAd = new TAdInterstitial(context);
                        interstitialAd.setPlacementId(placementId);
                        interstitialAd.setAdRequest(buildInterstitialRequest(init, listener));
                        interstitialAd.loadAd();
                    }
                    break;

                case "9051":
                    // Opens WelcomeActivity with the placement, the window size as adw and adh,
                    // and a request timeout of 1000 * 10 = 10000. This case ignores orientations.
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("placementId", placementId);
                    intent.putExtra("adw", ScreenUtil.getWinWidth());
                    intent.putExtra("adh", ScreenUtil.getWinHeight());
                    intent.putExtra("TAdEntireView.requestTimeOut", 1000 * 10);

                    // The listener object is not put in the intent. It is left in the
                    // ListenerHolder singleton, which is cleared first so only this listener
                    // remains, and only its hashCode travels as listener_id.
                    ListenerHolder instance = ListenerHolder.getInstance();
                    instance.clear();
                    instance.setListener(listener);
                    intent.putExtra("listener_id", listener.hashCode());
                    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
                    // an activity context starts it in its own task.
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    break;
                // 402 is accepted but only logged, although AdTypeIds still lists it in group A.
                case "402":
                    CS.Log().d("UI_TAG", " 移除的类型");
                    break;

                // Unknown types are only logged.
                default:
                    CS.Log().d("UI_TAG", "type:= 无用的type");
            }
        }
    }

    /**
     * Replaces nativeAd with a new ad for the placement and starts loading. The result arrives
     * through the listener from buildNativeRequest, whose onAdLoaded leads to showNativeAd.
     */
    private void requestNative(AdStyle adStyle, Context context, int orientations, String type, String placementId, InterceptListener listener) {
        CS.Log().d("UI_TAG", "nativeRequest be called");
        nativeAd = new TAdNative(context, placementId);

        nativeAd.setAdRequest(buildNativeRequest(adStyle, context, orientations, type, listener));
        nativeAd.loadAd();
    }

    /**
     * Hides any view already shown, then builds and shows a CommonBannerManager. The orientations
     * != 1 check is always met when called from loadAd, which calls this only with 2.
     */
    private void requestBanner(Context context, int orientations, String type, String placementId, InterceptListener listener, int expiredTime) {
        CS.Log().d("UI_TAG", "bannerRequest be called");
        //有广告正在展示先关闭
        if (orientations != 1) {
            if (bannerAd != null) {
                bannerAd.onHide();
                bannerAd = null;
            }
            bannerAd = new CommonBannerManager(context, orientations, type, placementId, listener, expiredTime);
            bannerAd.onShow();
        }
    }

    /**
     * Called from the native load callback. It picks an image downloader for the ad info and type,
     * and only after the images arrive does it replace the shown view with a CommonNativeManager
     * that gets both drawables.
     */
    private void showNativeAd(final AdStyle adStyle, final Context context, final int orientations, final String type, final TAdNativeInfo info, final InterceptListener listener) {
        // Nothing happens when info is missing or stopAd has already cleared nativeAd.
        if (info != null && nativeAd != null) {
            ImageDownloaderSelector selector = new ImageDownloaderSelector();
            // When the selector returns no downloader, the ad is dropped without any listener
            // callback.
            IPictureDownLoad downloader = selector.selectDownloader(info, type);

            if (downloader != null) {
                downloader.downLoadImage(info, new PictureDownloadUtil.DrawbleDownloadCallBack() {
                    @Override
                    public void onSucceed(Drawable drawable, Drawable drawable1) {
                        // The download is asynchronous, so nativeAd is checked again; if stopAd
                        // ran in the meantime, the ad is not shown.
                        if (nativeAd != null) {
                            CS.Log().d("UI_TAG", "PictureDownload succeed");
                            //当前广告正在展示 先关闭
                            if (bannerAd != null) {
                                bannerAd.onHide();
                                bannerAd = null;
                            }
                            //展示广告
                            bannerAd = new CommonNativeManager(adStyle, context, orientations, type, listener, nativeAd, info, drawable, drawable1);
                            bannerAd.onShow();
                        }
                    }

                    @Override
                    public void onFailed() {
                        CS.Log().d("UI_TAG", "PictureDownload failed");
                        if (listener != null) {
                            // A failed image download is reported as code -26, and no view is
                            // created.
                            listener.onInterceptCode(-26);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the interstitial loaded by loadAd for type 9903. Other types, a missing ad or one not
     * yet loaded do nothing.
     */
    public void showInterstitial(Context context, String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "9903":
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    break;
            }
        }
    }

    private TAdRequest buildNativeRequest(final AdStyle adStyle, final Context context, final int orientations, final String type, final InterceptListener listener) {
        // Native request. SDK errors become codes through StormCode.formatCode, a timeout becomes
        // -25, and server responses and click intercepts pass straight to the listener.
        // Check-package is on and the schedule time is 50 * 1000 = 50000.
        return new TAdRequest.TAdRequestBuild()
                .setListener(new TAdListener() {
                    @Override
                    public void onError(TAdError tAdError) {
                        CS.Log().d("UI_TAG", "onError: msg " + tAdError.getErrorMessage());
                        if (listener != null) {
                            listener.onInterceptCode(StormCode.formatCode(tAdError));
                        }
                    }

                    @Override
                    public void onAdLoaded(TAdNativeInfo nativeInfo) {
                        CS.Log().d("UI_TAG", "onAdLoaded");
                        if (nativeInfo != null) {
                            // A null result is ignored, with no callback to the listener.
                            showNativeAd(adStyle, context, orientations, type, nativeInfo, listener);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        CS.Log().d("UI_TAG", "onAdShow");
                    }

                    @Override
                    public void onTimeOut() {
                        CS.Log().d("UI_TAG", "onTimeOut");
                        if (listener != null) {
                            listener.onInterceptCode(-25);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        // A click is reported, then stopAd tears down every ad this loader holds,
                        // the interstitial included.
                        StormxHttp.getStormxHttp().reportByType(StormxHttp.TYPE_CLICK);
                        stopAd();
                        CS.Log().d("UI_TAG", "onAdClicked");
                    }

                    @Override
                    public void selfServeResponse(HashMap<String, String> params) {
                        CS.Log().d("UI_TAG", "selfServeResponse");
                        if (listener != null) {
                            listener.onInterceptParams(params);
                        }
                    }

                    @Override
                    public void thirdServeResponse(HashMap<String, String> result) {
                        CS.Log().d("UI_TAG", "thirdServeResponse");
                        if (listener != null) {
                            listener.onInterceptResult(result);
                        }
                    }
                }).setIntercept(new Intercept() {
                    @Override
                    public void onclickIntercept(IntercaptInfor tAdError) {
                        if (listener != null) {
                            listener.onInterceptInfo(tAdError);
                        }
                    }
                })
                .setCheckPkg(true)
                .setScheduleTime(50 * 1000)
                .build();
    }

    /**
     * Interstitial request with the same error, timeout and response forwarding as the native one;
     * the cache flag only sets showByApk. Only onAdShow signals success to the listener, by
     * calling onIntercept.
     */
    private TAdRequest buildInterstitialRequest(boolean cache, final InterceptListener listener) {
        return new TAdRequest.TAdRequestBuild()
                .setListener(new TAdListener() {
                    @Override
                    public void onError(TAdError tAdError) {
                        CS.Log().d("UI_TAG", "Inter onError:= " + tAdError.getErrorMessage());
                        if (listener != null) {
                            listener.onInterceptCode(StormCode.formatCode(tAdError));
                        }
                    }

                    // Loading only logs; display waits for showInterstitial or the cached path in
                    // loadAd.
                    @Override
                    public void onAdLoaded() {
                        CS.Log().d("UI_TAG", "inter screen onAdLoaded");
                    }

                    @Override
                    public void onAdClicked() {
                        CS.Log().d("UI_TAG", "inter screen onAdClicked");
                    }

                    @Override
                    public void onAdShow() {
                        CS.Log().d("UI_TAG", "inter screen onAdShow");
                        if (listener != null) {
                            listener.onIntercept();
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        CS.Log().d("UI_TAG", "inter screen onTimeOut");
                        if (listener != null) {
                            listener.onInterceptCode(-25);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        CS.Log().d("UI_TAG", "inter screen onAdClosed");
                    }

                    @Override
                    public void selfServeResponse(HashMap<String, String> params) {
                        if (listener != null) {
                            listener.onInterceptParams(params);
                        }
                    }

                    @Override
                    public void thirdServeResponse(HashMap<String, String> result) {
                        if (listener != null) {
                            listener.onInterceptResult(result);
                        }
                    }
                }).setIntercept(new Intercept() {
                    @Override
                    public void onclickIntercept(IntercaptInfor tAdError) {
                        if (listener != null) {
                            listener.onInterceptInfo(tAdError);
                        }
                    }
                })
                .setCheckPkg(true)
                .setScheduleTime(50 * 1000)
                .showByApk(cache)
                .build();
    }


    //关闭当前正在广告 展示和请求
    public void stopAd() {
        // Hides the shown view before destroying the native and interstitial ads, and nulls each
        // field so later calls and pending callbacks find nothing to act on. Calling it again does
        // nothing, since each step checks for null.
        CS.Log().d("UI_TAG", "stopAdShow be called");

        //当前广告正在展示 先关闭
        if (bannerAd != null) {
            bannerAd.onHide();
            bannerAd = null;
        }

        //销毁原生广告
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        //关闭interstitial广告
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

}
