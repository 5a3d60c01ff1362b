/*
 * Fetches a batch of native ads for one placement from the ad server, filters them, hands the
 * remaining items to a GeminiNativeFeed, and relays every outcome to the listener held by the
 * current TAdRequest. loadAd checks the network and a server-side flag, cancels any earlier
 * request, then starts an AdServerRequest and a timeout timer. The response callback caches,
 * tracks and filters the items before calling loadAdItems. The inner TAdListener forwards loaded
 * and error results only while the shared timedOut flag is false; the timer callback sets that
 * flag, so late results are only logged. After destroy, adRequest is null, so every later callback
 * forwards nothing.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.http.callback.ParsedResponseListener;
import com.zero.iad.core.http.request.AdServerRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.location.ScheduleTimer;
import com.zero.iad.core.platform.banner.GeminiNativeFeed;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TAdsNativeGroup implements Tracker, IAd {

    private String TAG = TAdsNativeGroup.class.getSimpleName();

    private final Context mContext;
    private String placementId = "";
    /**
     * Number of ads asked of the server; the constructor caps it at 5, and nothing sets a lower
     * bound.
     */
    private int adCount = 1;
    private AdServerRequest request = null;

    /**
     * Shared between the timer callback, which sets it, runTimerTask, which clears it, and the
     * server and listener callbacks, which drop or log results while it is true.
     */
    private boolean timedOut = false;
    private ScheduleTimer timer = new ScheduleTimer();
    private TAdRequest adRequest;

    /**
     * Set just before each request is sent and subtracted from the current time to fill the
     * "during" tracking field, so it must be set before any response arrives.
     */
    private Long startTime;
    /**
     * All Tracker methods of this class delegate to this instance; trackThirdEvent also notifies
     * the request listener.
     */
    private Tracker tracker = new TrackerImpl();
    /**
     * Replaced on every successful load; registerView binds views through whichever loader is
     * current.
     */
    private GeminiNativeFeed adLoader;

    public TAdsNativeGroup(Context context, String placementId, int adCount) {
        // A default request exists from construction, so the schedule time and listener checks
        // have an object to read before setAdRequest swaps in another.
        adRequest = new TAdRequest.TAdRequestBuild()
                .build();
        this.mContext = context;
        this.placementId = placementId;
        this.adCount = adCount;

        // Example: a count of 8 becomes 5; values of 5 or less, including zero or negatives, pass
        // through unchanged.
        if (this.adCount > 5) {
            this.adCount = 5;
        }
    }


    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {

        // 媒体联网失败
        if (!NetUtil.checkNetworkState()) {
            // The error goes through the inner listener, which forwards it only when timedOut is
            // false; timedOut is reset only in runTimerTask, so if the previous load timed out
            // this error is just logged.
            if (listener != null) {
                listener.onError(TAdError.NETWORK_ERROR);
            }
            return;
        }

        //1. 从服务器那获取开关
        MediaControl.requestMediaConfig();

        //2. 检测接口开关状态
        if (NetworkAdUtil.getAdFlagError() != null) {
            // A non-null flag error means the interface switch is off; that error object itself is
            // reported and no server request is made.
            if (listener != null) {
                listener.onError(NetworkAdUtil.getAdFlagError());
            }
            return;
        }

        //3. 开始请求
        if (request != null) {
            // Repeated calls cancel the request still in flight and build a new one, so only the
            // newest request drives the callbacks below.
            AdLogger.getInstance().d(TAG, "Called TAdNative.loadAd() more than once. Auto reset request.");
            request.cancelRequest();
            request = null;
        }

        // Tracker state is cleared before the slot id of this load is recorded, so events from an
        // earlier load do not mix with this one.
        trackClearEvent();

        //   trackSlotId
        trackSelfSlotId(placementId, false);

        //3.1请求自有
        request = new AdServerRequest()
                .setListener(new ParsedResponseListener<AdBean>() {

                    @Override
                    public void onRequestStart(String url) {
                        // Only the URL is forwarded here; the timeout timer is started separately
                        // at the end of loadAd.
                        if (adRequest != null && adRequest.getListener() != null) {
                            AdLogger.getInstance().d(TAG, "onServerRequestStart");
                            adRequest.getListener().onStartLoad(url);
                        }
                    }

                    @Override
                    protected void onParsedSuccess(int stateCode, AdBean data, RequestBase requestBase, String responseBody) {
                        // Responses after a timeout, or with no parsed body, are dropped without
                        // notifying any listener, because the timeout path has already reported.
                        if (isTimeout() || data == null) {
                            return;
                        }

                        AdLogger.getInstance().e(TAG, data.toString());

                        // Later steps cast requestBase to AdServerRequest, so any other request
                        // type is ignored here.
                        if (requestBase == null || !(requestBase instanceof AdServerRequest)) {
                            return;
                        }

                        AdLogger.getInstance().showToast(TAG, R.string.request_self_toast);

                        // The parsed body is combined with the original request object to build
                        // the Response whose items and error fields are read below.
                        Response serverResponse = JsonUtil.parseResponse(data, ((AdServerRequest) requestBase).getRequest());
                        AdLogger.getInstance().d(TAG, "response = " + serverResponse.toString());

                        // 2. 有广告
                        if (serverResponse.getAdItems() != null && serverResponse.getAdItems().size() > 0) {

                            //saveCache
                            if (!((AdServerRequest) requestBase).isCached()) {
                                // Only fresh network responses are stored, and only when the
                                // server gives a positive offline value and a non-empty body; the
                                // body is keyed by the encoded placement id, and the offline time
                                // is recorded next to the cache mark.
                                if (data.getExt() != null && data.getExt().getOffline() > 0 && !TextUtils.isEmpty(responseBody)) {
                                    CachePrefs.getInstance().putString(EncoderUtil.EncoderByAlgorithm(requestBase.getPlacementid()), responseBody);
                                    CacheManager.markCached(requestBase.getPlacementid());
                                    CacheManager.setOfflineTime(requestBase.getPlacementid(), data.getExt().getOffline());
                                }
                            }

                            // For cached responses every item is stamped with the stored cache_num
                            // for this placement, or "0" when none is stored.
                            if (((AdServerRequest) requestBase).isCached()) {
                                String cacheNum = AdSpUtil.getInstance().getString("cache_num" + requestBase.getPlacementid(), "0");
                                for (int i = 0; i < serverResponse.getAdItems().size(); i++) {
                                    serverResponse.getAdItems().get(i).setCacheNum(cacheNum);
                                }
                            }


                            // trackSelfEvent
                            HashMap<String, String> selfTrack = new HashMap<>();
                            selfTrack.put("net_type", NetworkUtil.getNetType());
                            // Elapsed milliseconds since the request was sent; example: startTime
                            // 1000 and now 1350 give "350". data_type below is "1" for cached and
                            // "2" for network data.
                            selfTrack.put("during", String.valueOf(System.currentTimeMillis() -
                                    startTime));
                            selfTrack.put("tid", serverResponse.getResponse_id());
                            selfTrack.put("status", "200");
                            selfTrack.put("data_type", ((AdServerRequest) requestBase).isCached() ? "1" : "2");
                            trackSelfEvent(selfTrack, true);


                            // process data
                            List<AdItem> newAdItem = new ArrayList<>();
                            for (AdItem adBean : serverResponse.getAdItems()) {
                                // With package checking on, an item is skipped when its landing
                                // URL is a predownload URL and its package is already installed at
                                // the given version; its pu_url impression tracker is still fired
                                // before it is dropped.
                                if (adRequest != null && adRequest.isCheckPkg() &&
                                        !TextUtils.isEmpty(adBean.getLanding_url()) &&
                                        !TextUtils.isEmpty(adBean.getPkgname()) &&
                                        !TextUtils.isEmpty(adBean.getPkgver()) &&
                                        PlatformUtil.isPredownloadUrl(adBean.getLanding_url()) &&
                                        PackageUtil.isInstalled(mContext, adBean.getPkgname(),
                                                Integer.parseInt(adBean.getPkgver()))) {
                                    if (!TextUtils.isEmpty(adBean.getPu_url())) {
                                        TrackingUtil.sendImpTrackers(adBean.getPu_url(), null, "");
                                    }
                                    continue;
                                }
                                newAdItem.add(adBean);
                            }

                            // self status
                            if (newAdItem.size() > 0) {
                                // The request listener gets the tracking map before loading
                                // starts, so it sees status 200 even if rendering later fails.
                                if (adRequest != null && adRequest.getListener() != null) {
                                    adRequest.getListener().selfServeResponse(selfTrack);
                                }

                                //load ad
                                loadAdItems(newAdItem);


                            } else {
                                // Every item was filtered out; the map was already tracked with
                                // status 200, and only the copy sent to the request listener
                                // carries -999, followed by SELF_AD_BE_FILTER.
                                if (adRequest != null && adRequest.getListener() != null) {
                                    selfTrack.put("status", String.valueOf(-999));
                                    AdLogger.getInstance().e(TAG, "self ad is exist");
                                    adRequest.getListener().selfServeResponse(selfTrack);
                                }
                                if (listener != null) {
                                    listener.onError(TAdError.SELF_AD_BE_FILTER);
                                }
                            }
                        } else {
                            // 无广告
                            HashMap<String, String> selfFailTrack = new HashMap<>();
                            // An empty item list is tracked with status 1001 and reported as an
                            // error built from the response's nbr and customdata fields.
                            selfFailTrack.put("net_type", NetworkUtil.getNetType());
                            selfFailTrack.put("during", String.valueOf(System.currentTimeMillis() -
                                    startTime));
                            selfFailTrack.put("status", "1001");
                            trackSelfEvent(selfFailTrack, true);

                            if (adRequest != null && adRequest.getListener() != null) {
                                adRequest.getListener().selfServeResponse(selfFailTrack);
                            }

                            if (listener != null) {
                                listener.onError(new TAdError(serverResponse.getNbr(),
                                        serverResponse.getCustomdata()));
                            }
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError error) {

                        // Transport errors after a timeout are ignored; otherwise the error code
                        // becomes the tracked status and the error is passed on unchanged.
                        if (isTimeout()) {
                            return;
                        }

                        HashMap<String, String> selfFailTrack = new HashMap<>();
                        selfFailTrack.put("net_type", NetworkUtil.getNetType());
                        selfFailTrack.put("during", String.valueOf(System.currentTimeMillis() -
                                startTime));
                        selfFailTrack.put("status", String.valueOf(error.getErrorCode()));
                        trackSelfEvent(selfFailTrack, true);


                        if (adRequest != null && adRequest.getListener() != null) {
                            adRequest.getListener().selfServeResponse(selfFailTrack);
                        }

                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                })
                .setPlacementid(placementId)
                .setAdType(4)
                .setAds(adCount);

        // The start time is taken after the request is built and just before it executes, so
        // "during" covers the network round trip; the timer starts right after.
        startTime = System.currentTimeMillis();
        request.netRequestPreExecute();

        //time out
        runTimerTask();
    }

    /**
     * Any previous loader is destroyed first, so registerView and the loader's callbacks always
     * refer to the items of the latest response.
     */
    private void loadAdItems(List<AdItem> adItems) {
        //load ad
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }

        adLoader = new GeminiNativeFeed(this);
        adLoader.setAdItems(adItems);
        // The feed reports through the inner listener rather than the request listener, so its
        // results also pass the timeout gate and stop the timer.
        adLoader.setAdListener(listener);

        if (adRequest != null && adRequest.getIntercept() != null) {
            adLoader.setIntercept(adRequest.getIntercept());
        }

        adLoader.loadAd();
    }

    /**
     * Gate between the feed, the server callbacks and the request listener: loaded and error
     * results stop the timer and are forwarded only while timedOut is false, and the other events
     * are always forwarded.
     */
    private TAdListener listener = new TAdListener() {

        @Override
        public void onAdLoaded(List<TAdNativeInfo> nativeAds) {
            if (timedOut) {
                AdLogger.getInstance().d(TAG, "Request time out");
            } else {
                // Stopping the timer on the first result keeps onTick from firing later and
                // marking a finished load as timed out.
                if (timer != null) {
                    timer.stop();
                }

                if (adRequest != null && adRequest.getListener() != null) {
                    adRequest.getListener().onAdLoaded(nativeAds);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (timedOut) {
                AdLogger.getInstance().e(TAG, "Request time out");
            } else {
                if (timer != null) {
                    timer.stop();
                }

                if (adRequest != null && adRequest.getListener() != null) {
                    adRequest.getListener().onAdLoaded();
                }
            }
        }


        @Override
        public void onError(TAdError error) {
            if (timedOut) {
                AdLogger.getInstance().e(TAG, "Request time out");
            } else {
                if (timer != null) {
                    timer.stop();
                }

                if (adRequest != null && adRequest.getListener() != null) {
                    adRequest.getListener().onError(error);
                }
            }
        }

        @Override
        public void onAdClicked() {
            // Clicks, shows, timeouts and closes are forwarded whatever the timeout state, since
            // they concern ads already delivered or the timeout itself.
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdShow() {
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onTimeOut();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdClosed();
            }
        }
    };

    /**
     * Fires once the schedule time of the current request passes; it records that schedule time
     * under "timeout" and reports onTimeOut through the inner listener.
     */
    private ScheduleTimer.TimerCallback timeoutListener = new ScheduleTimer.TimerCallback() {

        @Override
        public void onTick() {
            // The flag is set before the listener is told, so any result arriving afterwards is
            // dropped or only logged.
            timedOut = true;

            // track timeout
            trackKeyValue("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0), true);

            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    @Override
    public void runTimerTask() {
        // After destroy the timer is null, so this becomes a no-op and no timeout can fire.
        if (adRequest == null || timer == null) {
            return;
        }
        int time = adRequest.getScheduleTime();

        // Clearing the flag lets results of this load through even if the previous load timed out;
        // the old timer is stopped before it is reconfigured.
        timedOut = false;
        timer.stop();
        timer.setScheduleTime(time);
        timer.setCallback(timeoutListener);
        timer.runTimerTask();
    }

    @Override
    public boolean isTimeout() {

        return this.timedOut;
    }

    /**
     * Collects the container and all its descendants in depth-first pre-order and hands them to
     * the current loader; example: a container holding A (with child A1) and B yields [container,
     * A, A1, B].
     */
    public synchronized void registerView(@NonNull View container, @NonNull TAdNativeInfo info) {
        ArrayList<View> views = new ArrayList<View>();
        collectViews(views, container);
        bindViews(views, info);
    }

    @Override
    public synchronized void destroy() {
        // The timer and callback are released and the request cancelled first, so no timeout or
        // server response can arrive during the rest of the teardown.
        timeoutListener = null;
        if (timer != null) {
            timer.stop();
            timer = null;
        }

        if (request != null) {
            request.cancelRequest();
            request = null;
        }

        // With adRequest null every later callback skips forwarding, because each one checks
        // adRequest before use.
        if (adRequest != null) {
            adRequest = null;
        }

        if (adLoader != null) {
            adLoader.destroy();
        }

        trackDestroyEvent();
        AdLogger.getInstance().d(TAG, "TAdsNativeGroup destroy");
    }


    @Override
    public void setAdRequest(@NonNull TAdRequest adRequest) {
        this.adRequest = adRequest;
    }


    @Override
    public TAdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Adds root before recursing into its children, which gives the pre-order list used by
     * registerView; a null list makes the whole walk a no-op.
     */
    private void collectViews(List<View> list, View root) {

        if (list == null) {
            return;
        }

        list.add(root);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(list, group.getChildAt(i));
            }
        }
    }

    /**
     * Without a loaded feed, or with an empty view list, nothing is bound.
     */
    private synchronized void bindViews(List<View> list, TAdNativeInfo info) {

        if (list == null || list.size() == 0) {
            return;
        }

        if (adLoader != null) {
            adLoader.registerViews(list, info);
        }
    }

    /**
     * 保存slotId
     *
     * @param slotId
     */
    @Override
    public void trackSelfSlotId(String slotId, boolean selfServe) {
        tracker.trackSelfSlotId(slotId, selfServe);
    }


    /**
     * 保存参数
     *
     * @param key
     * @param value
     */
    @Override
    public void trackKeyValue(String key, String value, boolean selfServe) {
        tracker.trackKeyValue(key, value, selfServe);
    }


    /**
     * 自有事件
     *
     * @param selfTrack
     */
    @Override
    public void trackSelfEvent(HashMap<String, String> selfTrack, boolean selfServe) {
        tracker.trackSelfEvent(selfTrack, selfServe);
    }

    /**
     * 第三方事件
     *
     * @param third
     */
    @Override
    public void trackThirdEvent(HashMap<String, String> third, boolean selfServe) {
        // Unlike the other tracking methods, this one also passes the third-party map to the
        // request listener when one is set.
        tracker.trackThirdEvent(third, selfServe);

        if (adRequest != null && adRequest.getListener() != null) {
            adRequest.getListener().thirdServeResponse(third);
        }
    }

    /**
     * destroy tracker
     */
    @Override
    public void trackDestroyEvent() {
        tracker.trackDestroyEvent();
    }

    /**
     * clear tracker
     */
    @Override
    public void trackClearEvent() {
        tracker.trackClearEvent();
    }
}
