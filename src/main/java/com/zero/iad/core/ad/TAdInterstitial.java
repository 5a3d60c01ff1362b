/*
 * Loads an interstitial ad for one placement in two stages: first it asks the ad server which
 * source should serve the placement, then it hands the returned item to a matching platform
 * adapter that loads and shows it. loadAd checks the network and the flag error, cancels any
 * earlier server request, sends a new one and starts a timeout timer. The server callbacks cache
 * the raw response, report status maps, and then either filter the ad, call loadPlatformAd, or
 * report an error. All adapter and internal events pass through the private adListener, which
 * stops the timer, forwards to the listener inside adRequest and shows the ad automatically unless
 * told not to. The shared timedOut flag makes server results, load results and errors that arrive
 * after the timer fires do nothing.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.compatible.TAdListenerAdapter;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.callback.ParsedResponseListener;
import com.zero.iad.core.http.request.AdServerRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.AdPlatform;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.InterceptableAd;
import com.zero.iad.core.impl.InterstitialAdPlatform;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.location.ScheduleTimer;
import com.zero.iad.core.platform.admob.AdmobInterstitialAd;
import com.zero.iad.core.platform.banner.GeminiInterstitial;
import com.zero.iad.core.platform.facebook.FacebookInterstitialAd;
import com.zero.iad.core.platform.startapp.StartAppInterstitial;
import com.zero.iad.core.track.Tracker;
import com.zero.iad.core.track.TrackerImpl;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.AdSpUtil;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.core.utils.NetworkAdUtil;
import com.zero.iad.core.utils.NetworkUtil;
import com.zero.iad.core.utils.PackageUtil;
import com.zero.iad.core.utils.PlatformUtil;
import com.zero.iad.core.utils.CacheManager;
import com.zero.iad.core.utils.CachePrefs;

import java.util.HashMap;

/**
 * Gemini interstital
 */
public class TAdInterstitial implements Tracker, IAd {

    // native params
    private String placementId = "";
    /**
     * Default request with builder defaults; it supplies the outer listener, the schedule time,
     * the check-pkg flag, the intercept and isShowByApk, and setAdRequest or setAdListener replace
     * it as a whole.
     */
    private TAdRequest adRequest = new TAdRequest.TAdRequestBuild().build();

    // variable
    private Context mContext;
    /**
     * Item last passed to loadPlatformAd; onAdLoaded reads it to send fill trackers for sources
     * other than AD_SELF.
     */
    private AdItem adItem;
    /**
     * Current adapter; loadPlatformAd destroys and replaces it on each load, and show and isLoaded
     * cast it to InterstitialAdPlatform.
     */
    private AdPlatform platformAd;
    /**
     * Kept so that a repeated loadAd or destroy can cancel the server request still in flight.
     */
    private AdServerRequest request;
    /**
     * Boxed millisecond stamp; every callback's "during" value is the current time minus this.
     */
    private Long requestStartTime;

    // time out
    private ScheduleTimer scheduleTimer = new ScheduleTimer();
    /**
     * Set by the timer callback and reset to false only in runTimerTask.
     */
    private boolean timedOut = false;

    /**
     * All Tracker methods on this class delegate here; adapters get this object itself as their
     * Tracker.
     */
    private Tracker tracker = new TrackerImpl();

    /**
     * Leaves placementId as "", so setPlacementId must be called before loadAd for the request to
     * target a real slot.
     */
    public TAdInterstitial(Context context) {
        mContext = context;
    }

    /**
     * instantiation tad
     *
     * @param context     :Context
     * @param placementId :ad placement id
     */
    public TAdInterstitial(Context context, String placementId) {
        this.placementId = placementId;
        mContext = context;
    }

    /**
     * set placement id
     *
     * @param placementId :ad placement id
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void setAdRequest(@NonNull TAdRequest adRequest) {
        this.adRequest = adRequest;
    }

    @Override
    public TAdRequest getAdRequest() {
        return this.adRequest;
    }

    /**
     * start load ad
     */
    @Override
    public void loadAd() {
        // Errors here go through adListener, so a timedOut flag still true from an earlier
        // timed-out load makes it drop them, because the flag is reset only later in runTimerTask.
        if (!NetUtil.checkNetworkState()) {
            if (null != adListener) {
                adListener.onError(TAdError.NETWORK_ERROR);
            }
            return;
        }

        MediaControl.requestMediaConfig();

        // The flag error is read a second time for the listener, so both reads are expected to
        // return the same value.
        if (null != NetworkAdUtil.getAdFlagError()) {
            if (null != adListener) {
                adListener.onError(NetworkAdUtil.getAdFlagError());
            }
            return;
        }

        // repeated request processing
        if (request != null) {
            // Cancelling the old request and dropping the reference keeps two server requests from
            // reporting to the same listener.
            AdLogger.getInstance().d("TAdInterstitial", "Called TAdNative.loadAd() more than once. Auto reset request.");
            request.cancelRequest();
            request = null;
        }

        // tracking
        trackClearEvent();

        // track slot id
        trackSelfSlotId(placementId, false);

        // send ad request
        request = new AdServerRequest()
                .setListener(new ParsedResponseListener<AdBean>() {
                    @Override
                    public void onRequestStart(String url) {
                        // Passes on the request URL only when an outer listener exists; nothing
                        // here depends on it.
                        if (null != adRequest && null != adRequest.getListener()) {
                            AdLogger.getInstance().d("TAdInterstitial", "onServerRequestStart");
                            adRequest.getListener().onStartLoad(url);
                        }
                    }

                    @Override
                    protected void onParsedSuccess(int requsetcode, AdBean adbean, RequestBase requestBase, String rawData) {

                        // A response that arrives after the timer fired is dropped without
                        // tracking or listener calls, because onTimeOut was already delivered.
                        if (isTimeout()) {
                            return;
                        }

                        // The instanceof check guards the casts below, which read the original
                        // request, the cached flag and the placement id.
                        if (adbean != null && requestBase != null && requestBase instanceof AdServerRequest) {
                            AdLogger.getInstance().toast("TAdInterstitial", R.string.request_self_toast);
                            // parse response
                            Response response = JsonUtil.parseResponse(adbean, ((AdServerRequest) requestBase).getRequest());
                            AdLogger.getInstance().d("TAdInterstitial", "response = " + response.toString());

                            // parse success
                            if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                                // Only the first item is used; any further items in the response
                                // are ignored.
                                AdItem adItem = response.getAdItems().get(0);

                                // True when this response came from the offline store rather than
                                // the network, which decides both whether to store it and the
                                // data_type value.
                                boolean isOffline = ((AdServerRequest) requestBase).isCached();
                                // 非离线数据 & 有缓存 & 有缓存数量
                                if (!isOffline
                                        && adbean.getExt() != null
                                        && adbean.getExt().getOffline() > 0
                                        && !TextUtils.isEmpty(rawData)) {
                                    // Stores the raw body under the encoded placement id only for
                                    // a fresh response whose offline value is above zero, for
                                    // example offline 3 from the network; the same body read back
                                    // from the store has isOffline true and is not stored again.
                                    CachePrefs.getInstance().putString(EncoderUtil.EncoderByAlgorithm(requestBase.getPlacementid()), rawData);
                                    CacheManager.markCached(requestBase.getPlacementid());
                                    CacheManager.setOfflineTime(requestBase.getPlacementid(), adbean.getExt().getOffline());
                                }

                                if (isOffline) {
                                    String key = "cache_num" + requestBase.getPlacementid();
                                    // A cached response takes its cache count from shared
                                    // preferences under the key "cache_num" plus the placement id,
                                    // defaulting to "0"; onAdLoaded later passes it to the fill
                                    // trackers.
                                    adItem.setCacheNum(AdSpUtil.getInstance().getString(key, "0"));
                                }

                                // Status map for a parsed item: "200", a tid from the response id,
                                // and data_type "1" for a cached response or "2" for a fresh one.
                                HashMap<String, String> returnMap = new HashMap<String, String>();
                                returnMap.put("net_type", NetworkUtil.getNetType());
                                returnMap.put("during", String.valueOf((System.currentTimeMillis() - requestStartTime)));
                                returnMap.put("tid", response.getResponse_id());
                                returnMap.put("status", "200");
                                returnMap.put("data_type", (((AdServerRequest) requestBase).isCached() ? "1" : "2"));
                                // The send flag is true only when the item's source is AD_SELF.
                                trackSelfEvent(returnMap, (adItem.getAdSource() == AdSource.AD_SELF));

                                // 前插需要判断是否预下载app
                                if (adItem.getAdSource() == AdSource.AD_SELF
                                        && null != adRequest
                                        && adRequest.isCheckPkg()
                                        && !TextUtils.isEmpty(adItem.getLanding_url())
                                        && !TextUtils.isEmpty(adItem.getPkgname())
                                        && !TextUtils.isEmpty(adItem.getPkgver())
                                        && PlatformUtil.isPredownloadUrl(adItem.getLanding_url())
                                        && PackageUtil.isInstalled(mContext,
                                        adItem.getPkgname(),
                                        Integer.parseInt(adItem.getPkgver()))) {

                                    if (adRequest != null && adRequest.getListener() != null) {
                                        // The status is changed to -999 only after trackSelfEvent
                                        // has already been called with this map, so the outer
                                        // listener sees the filtered status.
                                        returnMap.put("status", String.valueOf(-999));

                                        // 打印日志
                                        AdLogger.getInstance().e("TAdInterstitial",
                                                adItem.getPkgname() + " " + adItem.getVer() + " is exist");
                                        adRequest.getListener().selfServeResponse(returnMap);
                                    }

                                    if (null != adListener) {
                                        // A self ad whose predownload package is already installed
                                        // at the given version is reported as filtered, and no
                                        // adapter is created for it.
                                        adListener.onError(TAdError.SELF_AD_BE_FILTER);
                                    }


                                    if (!TextUtils.isEmpty(adItem.getPu_url())) {
                                        // The pu_url trackers are still sent for a filtered ad,
                                        // with an empty cache number.
                                        TrackingUtil.sendImpTrackers(adItem.getPu_url(), null, "");
                                    }
                                } else {
                                    if (adRequest != null && adRequest.getListener() != null) {
                                        // Unfiltered items report the "200" map and go on to the
                                        // adapter; the load result arrives later through
                                        // adListener.
                                        adRequest.getListener().selfServeResponse(returnMap);
                                    }
                                    loadPlatformAd(requestBase, adItem);
                                }
                            } else {
                                // parse error
                                HashMap<String, String> returnMap = new HashMap<String, String>();
                                returnMap.put("net_type", NetworkUtil.getNetType());
                                returnMap.put("during", String.valueOf((System.currentTimeMillis() - requestStartTime)));
                                // An empty item list gives status 1001 with no tid or data_type,
                                // and the error passed on is built from the response's nbr and
                                // customdata.
                                returnMap.put("status", "1001");
                                trackSelfEvent(returnMap, true);

                                if (adRequest != null && adRequest.getListener() != null) {
                                    adRequest.getListener().selfServeResponse(returnMap);
                                }

                                if (null != adListener) {
                                    adListener.onError(new TAdError(response.getNbr(), response.getCustomdata()));
                                }
                            }
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError nativeErrorCode) {
                        // Request failures that arrive after the timeout are dropped for the same
                        // reason as late successes.
                        if (isTimeout()) {
                            return;
                        }

                        // request error
                        HashMap<String, String> returnMap = new HashMap<String, String>();
                        returnMap.put("net_type", NetworkUtil.getNetType());
                        returnMap.put("during", String.valueOf((System.currentTimeMillis() - requestStartTime)));
                        // The status is the numeric error code, so the outer listener can tell
                        // request failures from the 1001 parse failure.
                        returnMap.put("status", String.valueOf(nativeErrorCode.getErrorCode()));
                        trackSelfEvent(returnMap, true);
                        if (adRequest != null && adRequest.getListener() != null) {
                            adRequest.getListener().selfServeResponse(returnMap);
                        }
                        if (null != adListener) {
                            adListener.onError(nativeErrorCode);
                        }
                    }
                })
                .setPlacementid(placementId)
                .setAdType(2);

        // The "during" base is set before the request is dispatched, because callbacks subtract
        // requestStartTime from the current time; the timer starts after it.
        requestStartTime = System.currentTimeMillis();
        request.netRequestPreExecute();
        // runTimerTask resets timedOut, so until this line a flag left from an earlier timed-out
        // load still holds.
        runTimerTask();
    }

    /**
     * set show/close/click callback
     */
    @Deprecated
    public void setAdListener(@NonNull final TAdListener listener) {
        // Replaces the whole request with a fresh build that carries only the wrapped listener, so
        // settings from an earlier setAdRequest fall back to builder defaults.
        this.adRequest = new TAdRequest
                .TAdRequestBuild()
                .setListener(new TAdListenerAdapter(listener)).
                build();
    }

    /**
     * get placement id
     *
     * @return String
     */
    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * Stores the item, builds the adapter for its source, wires it to adListener and starts its
     * load; success and failure both come back through adListener.
     */
    private void loadPlatformAd(RequestBase requestBase, AdItem item) {
        adItem = item;

        // destroy
        if (null != platformAd) {
            // The previous adapter is destroyed first so that only one adapter holds the listener.
            platformAd.destroy();
            platformAd = null;
        }

        try {
            // AD_SELF and AD_START_APP keep the placement id from the server request, while AD_FAN
            // and AD_ADMOB use the item's own placement id; any other source leaves platformAd
            // null and is reported as an error below.
            String pId = placementId;
            // 根据条件找到对应的子平台，拉取广告
            switch (item.getAdSource()) {
                case AD_SELF:
                    pId = requestBase.getPlacementid();
                    platformAd = new GeminiInterstitial(this);
                    break;
                case AD_FAN:
                    pId = item.getPlacementId();
                    platformAd = new FacebookInterstitialAd(this);
                    break;
                case AD_ADMOB:
                    pId = item.getPlacementId();
                    platformAd = new AdmobInterstitialAd(this);
                    break;
                case AD_START_APP:
                    pId = requestBase.getPlacementid();
                    platformAd = new StartAppInterstitial(this);
                    break;
                default:
                    break;
            }

            // The adapter must exist, report its SDK as available and accept the item; failing any
            // of these sends PLATFORM_IS_NOT_EXIT through adListener, which stops the timer.
            if (null != platformAd && platformAd.isSdkAvailable() && platformAd.bindAdItem(item)) {
                // platform placementid and listener
                platformAd.setPlacementId(pId);
                // Adapters report to the internal adListener rather than the outer listener, so
                // the timeout guard and auto-show apply to them.
                platformAd.setAdListener(adListener);
                // Only the AD_SELF adapter is cast to InterceptableAd, so the intercept from
                // adRequest applies to no other source.
                if (item.getAdSource() == AdSource.AD_SELF
                        && null != adRequest
                        && adRequest.getIntercept() != null
                        ) {
                    ((InterceptableAd) platformAd).setIntercept(adRequest.getIntercept());
                }

                AdLogger.getInstance().d("TAdInterstitial", "loadPlatformAd on start load ad ");

                // send ad request
                platformAd.loadAd();
            } else {
                // send error report
                if (null != adListener) {
                    adListener.onError(TAdError.PLATFORM_IS_NOT_EXIT);
                }
                AdLogger.getInstance().e("TAdInterstitial", TAdError.PLATFORM_IS_NOT_EXIT.getErrorMessage());
            }
        } catch (Exception ex) {
            // An exception here is only logged; no error reaches the listener from this method.
            AdLogger.getInstance().e("TAdInterstitial", ex.getMessage());
        }
    }

    @Override
    public void runTimerTask() {
        // Does nothing after destroy has cleared adRequest or scheduleTimer.
        if (adRequest != null && scheduleTimer != null) {
            int time = adRequest.getScheduleTime();
            timedOut = false;
            // The timer is stopped before it is armed again, so a repeated load leaves only one
            // countdown running.
            scheduleTimer.stop();
            scheduleTimer.setCallback(timeoutCallback);
            scheduleTimer.setScheduleTime(time);
            scheduleTimer.runTimerTask();
        }
    }

    @Override
    public boolean isTimeout() {
        return timedOut;
    }

    /**
     * Fires once the schedule time passes without a load result, marks the load as timed out,
     * records the configured time and notifies the listener.
     */
    ScheduleTimer.TimerCallback timeoutCallback = new ScheduleTimer.TimerCallback() {
        @Override
        public void onTick() {
            timedOut = true;
            // Records the configured schedule time, or 0 when adRequest is null, as the timeout
            // detail.
            String time = String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0);
            trackKeyValue("timeout", time, true);
            if (adListener != null) {
                adListener.onTimeOut();
            }
        }
    };

    // call back
    private TAdListener adListener = new TAdListener() {
        @Override
        public void onAdLoaded() {
            // A load that finishes after the timeout is ignored, so the ad is neither reported nor
            // shown.
            if (timedOut) {
                AdLogger.getInstance().d("TAdInterstitial", "Request time out");
                return;
            }
            if (scheduleTimer != null) {
                scheduleTimer.stop();
            }

            if (null != adRequest && null != adRequest.getListener()) {
                AdLogger.getInstance().d("TAdInterstitial", "onAdLoaded");
                adRequest.getListener().onAdLoaded();
            }
            // Fill trackers are sent only for sources other than AD_SELF, with the cache count
            // from the offline path or the item's default.
            if (adItem != null && adItem.getAdSource() != AdSource.AD_SELF && adItem.getFill_url() != null) {
                TrackingUtil.sendImpTrackers(adItem.getFill_url(), null, adItem.getCacheNum());
            }
            // 自动展示
            if (null != adRequest && !adRequest.isShowByApk()) {
                // Shows at once unless isShowByApk is set; in that case the caller checks isLoaded
                // and calls show itself.
                show();
            }
        }

        @Override
        public void onError(final TAdError errorCode) {
            // After a timeout, errors are dropped just as late loads are, so the outer listener
            // receives only onTimeOut.
            if (timedOut) {
                AdLogger.getInstance().e("TAdInterstitial", "Request time out");
                return;
            }
            if (scheduleTimer != null) {
                scheduleTimer.stop();
            }
            if (adRequest != null && adRequest.getListener() != null) {
                AdLogger.getInstance().e("TAdInterstitial", "onError");
                adRequest.getListener().onError(errorCode);
            }
        }

        @Override
        public void onAdClicked() {
            // Click, close and show events do not check timedOut; they are forwarded whenever an
            // outer listener exists.
            if (null != adRequest && null != adRequest.getListener()) {
                AdLogger.getInstance().d("TAdInterstitial", "onAdClicked");
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (null != adRequest && null != adRequest.getListener()) {
                AdLogger.getInstance().d("TAdInterstitial", "onAdClosed");
                adRequest.getListener().onAdClosed();
            }
        }

        @Override
        public void onAdShow() {
            if (null != adRequest && null != adRequest.getListener()) {
                AdLogger.getInstance().d("TAdInterstitial", "onAdShow");
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            // Reached only from the timer callback in this class.
            if (adRequest != null && adRequest.getListener() != null) {
                AdLogger.getInstance().e("TAdInterstitial", "onTimeOut");
                adRequest.getListener().onTimeOut();
            }
        }
    };

    public void show() {
        // Does nothing until an adapter exists; the cast requires every adapter to implement
        // InterstitialAdPlatform.
        if (null != platformAd && mContext != null) {
            InterstitialAdPlatform ap = (InterstitialAdPlatform) platformAd;
            ap.setContext(mContext);
            ap.show();
        }
    }

    public boolean isLoaded() {
        // Returns false before any adapter is built and after destroy.
        return null != platformAd ? ((InterstitialAdPlatform) platformAd).isLoaded() : false;
    }

    @Override
    public void destroy() {
        // Clearing the callback, adRequest, the timer and adListener means that later calls to
        // loadAd, runTimerTask and show find nulls and skip their listener and timer steps.
        timeoutCallback = null;

        if (null != platformAd) {
            platformAd.destroy();
            platformAd = null;
        }
        if (request != null) {
            // The request is cancelled but the reference is kept, unlike in loadAd.
            request.cancelRequest();
        }
        if (null != adRequest) {
            adRequest = null;
        }
        if (null != scheduleTimer) {
            scheduleTimer.stop();
            scheduleTimer = null;
        }
        adListener = null;

        // tracking
        trackDestroyEvent();
        // The destroy event is tracked after teardown, through the tracker, which is never
        // cleared.
        AdLogger.getInstance().d("TAdInterstitial", "destroy");
    }

    @Override
    public void trackSelfSlotId(String placementId, boolean isTad) {
        tracker.trackSelfSlotId(placementId, isTad);
    }

    @Override
    public void trackKeyValue(String extra, String detail, boolean shouldSend) {
        tracker.trackKeyValue(extra, detail, shouldSend);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> map, boolean shouldSend) {
        tracker.trackSelfEvent(map, shouldSend);
    }

    @Override
    public void trackThirdEvent(HashMap<String, String> map, boolean shouldSend) {
        // Third-party events are also passed to the outer listener, so the caller sees the same
        // map that is tracked.
        tracker.trackThirdEvent(map, shouldSend);
        if (adRequest != null && adRequest.getListener() != null) {
            adRequest.getListener().thirdServeResponse(map);
        }
    }

    @Override
    public void trackDestroyEvent() {
        tracker.trackDestroyEvent();
    }

    @Override
    public void trackClearEvent() {
        tracker.trackClearEvent();
    }
}
