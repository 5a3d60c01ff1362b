/*
 * Loads a native ad for one placement in two stages: an ad-server request picks an ad source, then
 * a platform object for that source loads the creative. Every result flows through the internal
 * listener, which stops the timeout timer, sends fill trackers and forwards the result to the
 * listener held by the current TAdRequest. The ScheduleTimer that loadAd starts sets the shared
 * timedOut flag, and once it is set, late server or platform callbacks are dropped. After a load,
 * callers register a layout so the platform can attach its view handling, and destroy releases the
 * platform, timer, server request and listeners. Tracking calls are delegated to a TrackerImpl
 * instance.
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
import com.zero.iad.core.location.ScheduleTimer;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.track.Tracker;
import com.zero.iad.core.track.TrackerImpl;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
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
import com.zero.iad.core.impl.NativeAdPlatform;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.admob.AdmobNativeLoader;
import com.zero.iad.core.platform.banner.GeminiNative;
import com.zero.iad.core.platform.facebook.FacebookNativeAd;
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

/**
 * Passes itself to each platform constructor, and implements Tracker by delegating to the tracker
 * field, so platform reporting and this class's own reporting share one tracker.
 */
public class TAdNative implements Tracker, IAd {

    private final int defaultAdCount = 1;
    /**
     * Always within 1..5 after the three-argument constructor; at 1, list results are reduced to
     * the single-ad path, and the value is handed only to AdmobNativeLoader.
     */
    private int adCount = defaultAdCount;
    private String placementId = "";
    /**
     * Set true by a successful load callback and false by onError; registerViews only logs when it
     * is false and does not stop.
     */
    private boolean adLoaded = false;
    /**
     * The layout currently registered; registerViews tags it with this instance so unregisterView
     * can check ownership.
     */
    private View registeredView = null;
    /**
     * Replaced on every loadPlatformAd, with the old instance destroyed first, so at most one
     * platform is live per TAdNative.
     */
    private AdPlatform platform = null;
    /**
     * Kept so a repeated loadAd or destroy can cancel the in-flight server request.
     */
    private AdServerRequest serverRequest = null;
    /**
     * Set by the timer tick and cleared by runTimerTask; while true, load, error and parsed-server
     * callbacks return without forwarding.
     */
    private boolean timedOut = false;
    private ScheduleTimer timer = new ScheduleTimer();
    private final Context mContext;

    /**
     * Starts as a request built from an empty builder; setAdRequest and setAdListener replace it
     * and destroy sets it to null, which is why every forward below checks it for null.
     */
    private TAdRequest request = new TAdRequest.TAdRequestBuild().build();

    /**
     * Set just before the server request executes; each report map derives "during" from it, e.g.
     * a response after 350 ms yields "350".
     */
    private Long startTime;
    /**
     * Set only by loadPlatformAd, so fill trackers are sent only after a server response chose a
     * platform.
     */
    private AdItem adItem;
    private Tracker tracker = new TrackerImpl();
    /**
     * Last single ad handed to the caller; the deprecated registerView overloads fall back to it
     * and do nothing while it is null.
     */
    private TAdNativeInfo nativeInfo;

    /**
     * Internal listener given to each platform; it filters late results after a timeout and then
     * forwards to the request's listener.
     */
    private TAdListener listener = new TAdListener() {
        @Override
        public void onAdLoaded(TAdNativeInfo tAdNativeInfo) {
            try {
                if (timedOut) {
                    AdLogger.getLogger().d("TAdNative", "Request time out");
                    return;
                }

                // Stopping the timer here keeps onTick from reporting a timeout after a result
                // already arrived.
                if (timer != null) {
                    timer.stop();
                }
                adLoaded = true;
                // Fill trackers go out only for non-AD_SELF sources that have a fill URL, carrying
                // the item's cache number.
                if (adItem != null && adItem.getAdSource() != AdSource.AD_SELF && !TextUtils.isEmpty(adItem.getFill_url())) {
                    TrackingUtil.sendImpTrackers(adItem.getFill_url(), null, adItem.getCacheNum());
                }
                if (null != request) {
                    if (null != request.getListener()
                            && null != tAdNativeInfo) {
                        // Stored only when a caller listener exists and the info is non-null, so
                        // the deprecated register overloads can find it later.
                        nativeInfo = tAdNativeInfo;
                        AdLogger.getLogger().d("TAdNative", "onAdLoaded tAdNativeInfo is:="+tAdNativeInfo.toString());
                        request.getListener().onAdLoaded(tAdNativeInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(List<TAdNativeInfo> tAdNativeInfos) {
            // With one requested ad, the first element goes through the single-ad path; a null or
            // empty list produces no callback at all.
            if (adCount == 1) {
                if (tAdNativeInfos != null && tAdNativeInfos.size() > 0) {
                    onAdLoaded(tAdNativeInfos.get(0));
                }
            } else {
                // Mirrors the single-ad path but forwards the whole list, and leaves nativeInfo
                // unset.
                try {
                    if (timedOut) {
                        AdLogger.getLogger().d("TAdNative", "Request time out");
                        return;
                    }

                    if (timer != null) {
                        timer.stop();
                    }
                    adLoaded = true;
                    if (adItem != null && adItem.getAdSource() != AdSource.AD_SELF && !TextUtils.isEmpty(adItem.getFill_url())) {
                        TrackingUtil.sendImpTrackers(adItem.getFill_url(), null, adItem.getCacheNum());
                    }
                    if (null != request) {
                        if (null != request.getListener()
                                && null != tAdNativeInfos) {
                            AdLogger.getLogger().d("TAdNative", "onAdLoaded tAdNativeInfos size is:="+tAdNativeInfos.size());
                            request.getListener().onAdLoaded(tAdNativeInfos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(TAdError tError) {
            // An error after the timeout is swallowed, because the caller has already received
            // onTimeOut.
            if (timedOut) {
                AdLogger.getLogger().e("TAdNative", "Request time out");
                return;
            }

            if (timer != null) {
                timer.stop();
            }
            adLoaded = false;
            if (request == null || request.getListener() == null) {
                return;
            }
            AdLogger.getLogger().e("TAdNative", "native onError");
            request.getListener().onError(tError);
        }

        @Override
        public void onAdClicked() {
            if (null != request) {
                if (null != request.getListener()) {
                    AdLogger.getLogger().d("TAdNative", "onAdClicked");
                    request.getListener().onAdClicked();
                }
            }
        }

        @Override
        public void onAdShow() {
            if (null != request) {
                if (null != request.getListener()) {
                    AdLogger.getLogger().d("TAdNative", "onAdShow");
                    request.getListener().onAdShow();
                }
            }
        }

        // Reached from the timer tick, not from platforms in this code; it forwards without
        // changing adLoaded.
        @Override
        public void onTimeOut() {
            if (null != request) {
                if (null != request.getListener()) {
                    AdLogger.getLogger().e("TAdNative", "onError");
                    request.getListener().onTimeOut();
                }
            }
        }

        @Override
        public void onAdClosed() {
            if (null != request) {
                if (null != request.getListener()) {
                    request.getListener().onAdClosed();
                }
            }
        }
    };

    public TAdNative(Context context, String pid) {
        placementId = pid;
        mContext = context;
    }

    /**
     * Clamps the count, e.g. 8 becomes 5 and 0 or -2 becomes 1.
     */
    public TAdNative(Context context, String pid, int adCount) {
        placementId = pid;
        mContext = context;
        if (adCount > 5)
            this.adCount = 5;
        else if (adCount < 1)
            this.adCount = 1;
        else
            this.adCount = adCount;
    }

    public void setPlacementId(String pid) {
        placementId = pid;
    }

    @Override
    public void setAdRequest(@NonNull TAdRequest request) {
        this.request = request;
    }

    @Override
    public TAdRequest getAdRequest() {
        return request;
    }

    /**
     * Builds a fresh request holding only the wrapped listener, so any schedule time, intercept or
     * package-check setting of the previous request is discarded.
     */
    @Deprecated
    public void setAdListener(@NonNull TAdListener adListener) {
        this.request = new TAdRequest.TAdRequestBuild().setListener(new TAdListenerAdapter(adListener)).build();
    }


    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * Checks the network and the ad-flag error first and reports either failure through the
     * internal listener without starting the timer; otherwise it cancels any earlier request,
     * resets tracking, sends the server request and starts the timeout timer.
     */
    @Override
    public void loadAd() {
        //检测网络是否正常
        if (!NetUtil.checkNetworkState()) {
            if (listener != null) {
                listener.onError(TAdError.NETWORK_ERROR);
            }
            return;
        }

        //更新开关标记
        MediaControl.requestMediaConfig();
        //如果有错误需要显示提示再返回
        if (null != NetworkAdUtil.getAdFlagError()) {
            if (null != listener) {
                listener.onError(NetworkAdUtil.getAdFlagError());
            }
            return;
        }

        // A second call cancels the earlier request so its callbacks cannot race the new one.
        if (serverRequest != null) {
            AdLogger.getLogger().d("TAdNative", "Called TAdNative.loadAd() more than once. Auto reset request.");
            serverRequest.cancelRequest();
            serverRequest = null;
        }

        //清除埋点,进行新一轮的请求
        trackClearEvent();
        // Tracking is cleared before the slot id is recorded, so each load reports only its own
        // events.
        trackSelfSlotId(placementId, false);
        //向服务端请求
        serverRequest = new AdServerRequest()
                .setListener(new ParsedResponseListener<AdBean>() {

                    @Override
                    public void onRequestStart(String request) {
                        if (null != TAdNative.this.request) {
                            if (null != TAdNative.this.request.getListener()) {
                                AdLogger.getLogger().d("TAdNative", "onServerRequestStart");
                                TAdNative.this.request.getListener().onStartLoad(request);
                            }
                        }
                    }

                    @Override
                    protected void onParsedSuccess(int status, AdBean adBean, RequestBase requestBase, String result) {
                        // A response after the timeout, or one that did not parse into a bean, is
                        // ignored without a callback.
                        if (isTimeout() || null == adBean) {
                            return;
                        }

                        AdLogger.getLogger().d("TAdNative", adBean.toString());
                        if (null != requestBase && requestBase instanceof AdServerRequest) {
                            AdLogger.getLogger().toast("TAdNative", R.string.request_self_toast);
                            // Parsed against the AdServerRequest's own request; only the first
                            // AdItem is used below.
                            Response response = JsonUtil.parseResponse(adBean, ((AdServerRequest) requestBase).getRequest());
                            AdLogger.getLogger().d("TAdNative", "response = " + response.toString());
                            if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                                AdItem adItem = response.getAdItems().get(0);

                                // A fresh network response is stored only when ext carries an
                                // offline value above zero and the raw body is non-empty: the body
                                // goes under the encoded placement id, and the cache is marked
                                // with that offline time.
                                if (!((AdServerRequest) requestBase).isCached()) {
                                    if (null != adBean.getExt() && adBean.getExt().getOffline() > 0 && !TextUtils.isEmpty(result)) {
                                        CachePrefs.getInstance().putString(EncoderUtil.EncoderByAlgorithm(requestBase.getPlacementid()), result);
                                        CacheManager.markCached(requestBase.getPlacementid());
                                        CacheManager.setOfflineTime(requestBase.getPlacementid(), adBean.getExt().getOffline());
                                        AdLogger.getLogger().d("TAdNative", "from net");
                                    }
                                } else {
                                    AdLogger.getLogger().d("TAdNative", "from cache");
                                }

                                // A cached response takes its cache number from preferences under
                                // "cache_num" plus the placement id, with "0" when it is absent.
                                if (((AdServerRequest) requestBase).isCached()) {
                                    //缓存情况下填充cacheNum
                                    adItem.setCacheNum(AdSpUtil.getPrefs().getString("cache_num" + requestBase.getPlacementid(), "0"));
                                }

                                // Report map sent to the tracker and to the caller's
                                // selfServeResponse; data_type is "1" for a cached response and
                                // "2" for a network one.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("net_type", NetworkUtil.getNetType());
                                map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                                map.put("tid", response.getResponse_id());
                                map.put("status", "200");
                                map.put("data_type", ((AdServerRequest) requestBase).isCached() ? "1" : "2");
                                //只有自渲染才需要上报广告信息
                                trackSelfEvent(map, adItem.getAdSource() == AdSource.AD_SELF ? true : false);
                                //判断是否重复包名过滤
                                if (adItem.getAdSource() == AdSource.AD_SELF
                                        && request != null && request.isCheckPkg()
                                        && !TextUtils.isEmpty(adItem.getLanding_url())
                                        && !TextUtils.isEmpty(adItem.getPkgname())
                                        && !TextUtils.isEmpty(adItem.getPkgver())
                                        && PlatformUtil.isPredownloadUrl(adItem.getLanding_url())
                                        && PackageUtil.isInstalled(mContext, adItem.getPkgname(), Integer.parseInt(adItem.getPkgver()))) {
                                    // The item is filtered only when all hold: it is AD_SELF, the
                                    // request asks for package checks, the landing URL, package
                                    // name and version are non-empty, the URL is a predownload
                                    // URL, and that package is installed at that version code.
                                    if (request != null && request.getListener() != null) {
                                        // The status is replaced before the caller sees the map,
                                        // so a filtered ad reaches selfServeResponse with -999.
                                        map.put("status", String.valueOf(-999));
                                        AdLogger.getLogger().e("TAdNative", adItem.getPkgname() + " " + adItem.getVer() + " is exist");
                                        request.getListener().selfServeResponse(map);
                                    }
                                    if (null != listener) {
                                        listener.onError(TAdError.SELF_AD_BE_FILTER);
                                    }
                                    // The pu_url trackers are sent with an empty cache number, and
                                    // only for filtered items.
                                    if (!TextUtils.isEmpty(adItem.getPu_url())) {
                                        TrackingUtil.sendImpTrackers(adItem.getPu_url(), null, "");
                                    }
                                } else {
                                    if (request != null && request.getListener() != null) {
                                        request.getListener().selfServeResponse(map);
                                    }
                                    // The caller gets the response report before the platform load
                                    // starts, so selfServeResponse always comes ahead of any load
                                    // result.
                                    loadPlatformAd(requestBase, adItem);
                                }
                            } else {
                                //or服务器请求过来,但是没有广告
                                HashMap<String, String> map = new HashMap<>();
                                // An empty ad list still counts as a server response: status 1001
                                // is reported and flushed, then the error built from nbr and
                                // customdata goes to the caller.
                                map.put("net_type", NetworkUtil.getNetType());
                                map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                                map.put("status", "1001");
                                trackSelfEvent(map, true);

                                if (request != null && request.getListener() != null) {
                                    request.getListener().selfServeResponse(map);
                                }
                                if (null != listener) {
                                    listener.onError(new TAdError(response.getNbr(), response.getCustomdata()));
                                }
                            }
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError error) {
                        // Transport or parse errors are reported with their error code as status,
                        // unless the timeout already fired.
                        if (isTimeout()) {
                            return;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("net_type", NetworkUtil.getNetType());
                        map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                        map.put("status", String.valueOf(error.getErrorCode()));
                        trackSelfEvent(map, true);

                        if (request != null && request.getListener() != null) {
                            request.getListener().selfServeResponse(map);
                        }
                        if (null != listener) {
                            listener.onError(error);
                        }
                    }
                })
                .setPlacementid(placementId)
                .setAdType(4);

        // startTime must be set before execution so that "during" in every report map measures
        // from this point.
        startTime = System.currentTimeMillis();
        serverRequest.netRequestPreExecute();
        // The timer starts after the request is sent; its length is the request's schedule time.
        runTimerTask();
    }

    @Override
    public void runTimerTask() {
        // Without a request or timer (after destroy), no timeout is armed and timedOut keeps its
        // value.
        if (request == null || timer == null) {
            return;
        }
        int scheduleTime = request.getScheduleTime();
        // Clearing the flag and stopping the previous run lets a reload start a fresh timeout
        // window.
        timedOut = false;
        timer.stop();
        timer.setScheduleTime(scheduleTime);
        timer.setCallback(timerCallback);
        timer.runTimerTask();
    }

    @Override
    public boolean isTimeout() {
        return timedOut;
    }

    /**
     * Fires once the schedule time passes without a result: it marks the load timed out, tracks
     * the schedule time under "timeout" and notifies the caller through onTimeOut.
     */
    private ScheduleTimer.TimerCallback timerCallback = new ScheduleTimer.TimerCallback() {
        @Override
        public void onTick() {
            timedOut = true;
            // Falls back to 0 when the request was cleared, so the tracked value is then "0".
            int scheTime = request != null ? request.getScheduleTime() : 0;
            trackKeyValue("timeout", String.valueOf(scheTime), true);

            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    /**
     * Chooses the platform and its slot id from the item's source: AD_SELF keeps the server
     * request's placement id, while the other two use the item's placement id; any other source
     * leaves platform null and reports PLATFORM_IS_NOT_EXIT.
     */
    private void loadPlatformAd(RequestBase requestBase, AdItem adItem) {
        this.adItem = adItem;
        if (platform != null) {
            platform.destroy();
            platform = null;
        }

        try {
            String slotId = placementId;
            switch (adItem.getAdSource()) {
                case AD_SELF:
                    slotId = requestBase.getPlacementid();
                    platform = new GeminiNative(this);
                    break;
                case AD_FAN:
                    platform = new FacebookNativeAd(this);
                    slotId = adItem.getPlacementId();
                    break;
                case AD_ADMOB:
                    platform = new AdmobNativeLoader(this, adCount);
                    /**统一的广告平台id设置方式**/
                    slotId = adItem.getPlacementId();
                    break;
            }

            // The platform must have its SDK present and accept the item; otherwise the load ends
            // with an error instead of a platform request.
            if (platform != null && platform.isSdkAvailable() && platform.bindAdItem(adItem)) {
                platform.setPlacementId(slotId);
                platform.setAdListener(listener);

                // Only AD_SELF platforms are cast to InterceptableAd and given the request's
                // intercept.
                if (adItem.getAdSource() == AdSource.AD_SELF) {
                    if (request != null && request.getIntercept() != null) {
                        ((InterceptableAd) platform).setIntercept(request.getIntercept());
                    }
                }
                AdLogger.getLogger().d("TAdNative", "loadPlatformAd start load ad");
                platform.loadAd();
            } else {
                if (null != listener) {
                    listener.onError(TAdError.PLATFORM_IS_NOT_EXIT);
                }
                AdLogger.getLogger().e("TAdNative", "loadPlatformAd faild");
            }
        } catch (Exception e) {
            // An exception here is only logged, so the caller then hears from the timeout timer or
            // from nothing.
            AdLogger.getLogger().e("TAdNative", e.getMessage());
        }
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Synchronized like the register and destroy methods, so the registered view is read and
     * changed under one lock.
     */
    private synchronized boolean isViewRegistered() {
        return registeredView != null;
    }

    private synchronized void unregisterView() {
        // Unregisters only when the view is still tagged with this instance; otherwise
        // registeredView is left as it is.
        if (isViewRegistered() && registeredView.getTag() == this) {
            if (platform != null) {
                ((NativeAdPlatform) platform).unregisterView();
            }
            this.registeredView = null;
            AdLogger.getLogger().d("TAdNative", "View unregister ");
        } else {
            AdLogger.getLogger().d("TAdNative", "View not registered with this NativeAd");
        }
    }

    /**
     * Utility method to collect all view in a heirarchy
     *
     * @param list List that will have all view added to it
     * @param view Base view used to recursively collect views
     */
    private void collectViews(List<View> list, View view) {
        // Adds the view and then recurses into each child in order, depth-first, e.g. a layout
        // with children A and B, where B holds C, yields [layout, A, B, C].
        if (list == null) {
            return;
        }

        list.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(list, group.getChildAt(i));
            }
        }
    }

    @Deprecated
    public synchronized void registerView(@NonNull View layout) {
        if (nativeInfo != null) {
            // Does nothing when no single ad was stored, as after a multi-ad load.
            registerView(layout, nativeInfo);
        }
    }

    public synchronized void registerView(@NonNull View layout, TAdNativeInfo tAdNativeInfo) {
        ArrayList<View> views = new ArrayList<>();
        collectViews(views, layout);
        // Registers the whole view tree, so every descendant of the layout is passed to the
        // platform.
        registerViews(layout, views, tAdNativeInfo);
    }

    @Deprecated
    public synchronized void registerViews(@NonNull View layout, List<View> views) {
        if (nativeInfo != null) {
            registerViews(layout, views, nativeInfo);
        }
    }

    public synchronized void registerViews(@NonNull View layout, List<View> views, TAdNativeInfo tAdNativeInfo) {
        // A null or empty view list returns before any state changes, leaving an earlier
        // registration in place.
        if (views == null || views.size() == 0) {
            return;
        }

        //检测ad是否已经被加载
        if (!isAdLoaded()) {
            AdLogger.getLogger().e("TAdNative", "Ad not loaded.");
        }
        //如果ad已经注册过，那么就进行注销
        if (isViewRegistered()) {
            AdLogger.getLogger().d("TAdNative", "Native Ad was already registered with a View. Auto unregistering and proceeding.");
            // A previous registration is undone first, so only one layout is ever tagged by this
            // instance.
            unregisterView();
        }

        //注册新的View/ViewGroup
        this.registeredView = layout;
        this.registeredView.setTag(this);

        if (platform != null) {
            ((NativeAdPlatform) platform).registerView(layout, views, tAdNativeInfo);
            AdLogger.getLogger().d("TAdNative", "Native Ad start registered");
        }

        // Only GONE is changed to VISIBLE; an INVISIBLE layout stays invisible.
        if (View.GONE == layout.getVisibility()) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the underlying ad object only for FacebookNativeAd platforms, and null for every
     * other source or before any load.
     */
    public Object getNativeAd() {
        if (null != platform && platform instanceof FacebookNativeAd) {
            return ((FacebookNativeAd) platform).getNativeAd();
        }
        return null;
    }

    /**
     * Releases everything that can hold a context or fire later: timer callback, platform, view
     * tag and click listener, timer and server request; it then clears request and listener so any
     * late callback finds nothing to forward to.
     */
    @Override
    public synchronized void destroy() {
        //销毁原有的注册事件，防止泄露相关上下文对象
        //1.计时器
        timerCallback = null;
        //2.平台
        if (platform != null) {
            platform.destroy();
            platform = null;
        }
        //3.原生view
        if (registeredView != null) {
            registeredView.setTag(null);
            registeredView.setOnClickListener(null);
        }
        //4.定时器
        if(timer != null){
            timer.stop();
            timer = null;
        }
        //4.用户请求回调
        if(serverRequest != null){
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        registeredView = null;
        request = null;
        listener = null;

        // Recorded last, after every callback source has already been released.
        trackDestroyEvent();
        AdLogger.getLogger().d("TAdNative", "destroy");
    }

    @Override
    public void trackSelfSlotId(String pid, boolean isNeedCache) {
        tracker.trackSelfSlotId(pid, isNeedCache);
    }

    @Override
    public void trackKeyValue(String key, String value, boolean add) {
        tracker.trackKeyValue(key, value, add);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> dataMap, boolean needFlush) {
        tracker.trackSelfEvent(dataMap, needFlush);
    }

    @Override
    public void trackThirdEvent(HashMap<String, String> dataMap, boolean needFlush) {
        // Third-party events are tracked and also passed unchanged to the caller's
        // thirdServeResponse.
        tracker.trackThirdEvent(dataMap, needFlush);

        if (request != null && request.getListener() != null) {
            request.getListener().thirdServeResponse(dataMap);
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
