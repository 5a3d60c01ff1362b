/*
 * Loads and shows a single banner ad inside a RelativeLayout. loadAd checks the network and media
 * config, asks the ad server for an ad for the placement, then uses the first returned item to
 * pick the Facebook, AdMob or self-served adapter and adds its view. A ScheduleTimer sets a
 * timeout flag, and once it is set, late server results and load or error callbacks are dropped.
 * The private mAdListener carries every adapter and server outcome to the caller's listener held
 * in mAdRequest, stopping the timer on load or error. Tracking calls are delegated to a
 * TrackerImpl, and destroy releases the request, timer, adapter and listeners.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.AdSize;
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
import com.zero.iad.core.impl.AdViewCreator;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.InterceptableAd;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.location.ScheduleTimer;
import com.zero.iad.core.platform.admob.AdmobBannerAd;
import com.zero.iad.core.platform.banner.GeminiBannerAd;
import com.zero.iad.core.platform.facebook.FacebookBannerAd;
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

public class TAdBannerView extends RelativeLayout
        implements Tracker, IAd {

    private final String TAG = "TAdBannerView";
    private String mPlacementId = "";

    /**
     * Size code from 0 to 2, which loadAd maps to BANNER_HEIGHT_50, BANNER_HEIGHT_90 and
     * RECTANGLE_HEIGHT_250. The constructors reset out-of-range values to 0. setmAdBannerSize
     * stores its value as given, so a 5 leaves targetSize null in loadAd.
     */
    private int mAdBannerSize = 0;

    /**
     * Carries the caller's listener and options such as the schedule time, package check and
     * intercept. setAdRequest or setAdListener replace it and destroy nulls it, which is why every
     * use checks it for null.
     */
    private TAdRequest mAdRequest = new TAdRequest.TAdRequestBuild().build();

    /**
     * Adapter for the ad currently shown. loadPlatformAd sets it, and reset destroys and clears
     * it.
     */
    private AdPlatform mPlatform;
    /**
     * When true, the ad view is added with mWidth and mHeight as its layout width and height.
     * Otherwise it fills this layout.
     */
    private boolean isFixedWH;
    private int mWidth, mHeight;
    /**
     * Item being shown, kept for its fill and impression tracker URLs and its cache number.
     */
    private AdItem mAdItem;

    private ScheduleTimer mScheduleTimer;
    private AdServerRequest mNetRequest;
    /**
     * Set by timeoutListener and cleared by runTimerTask at the start of each load. While true,
     * server results and adapter load or error callbacks are ignored.
     */
    private boolean isTimeOut = false;
    /**
     * Start of the current server request. Each report's "during" is now minus this, so a start of
     * 1000 ms and a response at 1350 ms gives "350".
     */
    private Long mStartTime;

    /**
     * Receives the tracking events of this banner.
     */
    private Tracker tracker;

    /**
     * XML inflation path; delegates with a default style of 0, so the timer and tracker are always
     * created.
     */
    public TAdBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
    }

    /**
     * Only stores the values; they take effect when the next ad view is added in loadPlatformAd.
     */
    public void setBannerWH(boolean isFixedWH, int width, int height) {
        this.isFixedWH = isFixedWH;
        this.mWidth = width;
        this.mHeight = height;
    }

    public void setmAdBannerSize(int mAdBannerSize) {
        this.mAdBannerSize = mAdBannerSize;
    }

    /**
     * Programmatic constructor. It runs the attribute constructor with null attrs first, then
     * overrides the placement and size, so a size of 3 is stored as 0.
     */
    public TAdBannerView(Context context, String slotid, int size) {
        this(context, (AttributeSet) null);
        this.mPlacementId = slotid;
        this.mAdBannerSize = size;
        if (mAdBannerSize < 0 || mAdBannerSize > 2)
            mAdBannerSize = 0;
        AdLogger.getLogger().d(TAG, "placementId=" + slotid + ",bannerSize=" + mAdBannerSize);
    }

    /**
     * Creates the timer and tracker, then reads placementId and tadSize from XML. Only attributes
     * actually set appear in the index list, so unset ones keep their field defaults. The
     * TypedArray is recycled once reading is done.
     */
    public TAdBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mScheduleTimer = new ScheduleTimer();
        this.tracker = new TrackerImpl();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TAdBannerView);
        for (int index = 0; index < a.getIndexCount(); index++) {
            int attr = a.getIndex(index);
            if (attr == R.styleable.TAdBannerView_placementId) {
                mPlacementId = a.getString(attr);
            } else if (attr == R.styleable.TAdBannerView_tadSize) {
                mAdBannerSize = a.getInt(attr, 0);
                if (mAdBannerSize < 0 || mAdBannerSize > 2)
                    mAdBannerSize = 0;
            }
        }
        if (a.getIndexCount() > 0)
            AdLogger.getLogger().d(TAG, "placementId=" + mPlacementId + ",bannerSize=" + mAdBannerSize);
        a.recycle();
    }

    @Override
    public void setAdRequest(@NonNull TAdRequest adRequest) {
        this.mAdRequest = adRequest;
    }

    @Override
    public TAdRequest getAdRequest() {
        return mAdRequest;
    }

    /**
     * Starts a new load. The network state and media config flag are checked first, and a failing
     * check reports through mAdListener without making a request. Any earlier request is then
     * cancelled, the size code is mapped, tracking is cleared and the slot recorded, and the
     * server request is built and executed. After that the old banner is removed and the timeout
     * timer starts.
     */
    @Override
    public void loadAd() {
        if (!NetUtil.checkNetworkState()) {
            if (mAdListener != null)
                mAdListener.onError(TAdError.NETWORK_ERROR);
            return;
        } else {
            MediaControl.requestMediaConfig();
            if (NetworkAdUtil.getAdFlagError() != null) {
                if (mAdListener != null)
                    mAdListener.onError(NetworkAdUtil.getAdFlagError());
                return;
            }
        }

        // A repeated call cancels the pending request, so a response to the earlier call is not
        // delivered through this listener.
        if (mNetRequest != null) {
            AdLogger.getLogger().d(TAG, "Called TAdNative.loadAd() more than once. Auto reset request.");
            mNetRequest.cancelRequest();
            mNetRequest = null;
        }
        AdSize targetSize = null;
        // Maps the size code to an AdSize. A code outside 0 to 2 leaves targetSize null.
        switch (mAdBannerSize) {
            case 0:
                targetSize = AdSize.BANNER_HEIGHT_50;
                break;
            case 1:
                targetSize = AdSize.BANNER_HEIGHT_90;
                break;
            case 2:
                targetSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            default:
                break;
        }
        // Clears earlier tracking state before recording this slot with isReal set to false.
        trackClearEvent();
        trackSelfSlotId(mPlacementId,false);
        mNetRequest = new AdServerRequest().setListener(
                new ParsedResponseListener<AdBean>() {
                    @Override
                    public void onRequestStart(String request) {
                        // Passes the raw request to the caller's onStartLoad hook when a listener
                        // is set.
                        if (mAdRequest != null && mAdRequest.getListener() != null) {
                            AdLogger.getLogger().d(TAG, "onServerRequestStart");
                            mAdRequest.getListener().onStartLoad(request);
                        }
                    }

                    @Override
                    protected void onParsedSuccess(int code, AdBean bean, RequestBase baseRequest, final String oriBody) {
                        // Results arriving after the timeout flag is set are dropped without any
                        // callback.
                        if (isTimeout())
                            return;
                        else if (bean != null && baseRequest != null && baseRequest instanceof AdServerRequest) {
                            AdLogger.getLogger().showToast(TAG, R.string.request_self_toast);
                            Response response = JsonUtil.parseResponse(bean, ((AdServerRequest) baseRequest).getRequest());
                            AdLogger.getLogger().d(TAG, "response = " + response.toString());
                            // Only the first returned item is used.
                            if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                                AdItem item = response.getAdItems().get(0);
                                // The raw body is cached only for fresh network responses whose
                                // ext carries an offline time above 0. It is stored under the
                                // encoded placement id, and that placement is marked cached with
                                // its offline time.
                                if (!((AdServerRequest) baseRequest).isCached() && bean.getExt() != null && bean.getExt().getOffline() > 0 && !TextUtils.isEmpty(oriBody)) {
                                    CachePrefs.getInstance().putString(EncoderUtil.EncoderByAlgorithm(baseRequest.getPlacementid()), oriBody);
                                    CacheManager.markCached(baseRequest.getPlacementid());
                                    CacheManager.setOfflineTime(baseRequest.getPlacementid(), bean.getExt().getOffline());
                                }
                                // For a cached response the item takes the stored cache number for
                                // the placement, "0" when none is stored.
                                if (((AdServerRequest) baseRequest).isCached()) {
                                    item.setCacheNum(AdSpUtil.getInstance().getString("cache_num" + baseRequest.getPlacementid(), "0"));
                                }
                                HashMap<String, String> report = new HashMap<>();
                                report.put("net_type", NetworkUtil.getNetType());
                                report.put("during", String.valueOf(System.currentTimeMillis() - mStartTime));
                                report.put("tid", response.getResponse_id());
                                report.put("status", "200");
                                // data_type is "1" for a cached response and "2" for a network
                                // one. needAll is true only when the item is self-served.
                                report.put("data_type", ((AdServerRequest) baseRequest).isCached() ? "1" : "2");
                                trackSelfEvent(report, item.getAdSource() == AdSource.AD_SELF);
                                // Package filter for self-served items, applied only when the
                                // request enables the package check and the landing URL, package
                                // name and version are all present.
                                if (item.getAdSource() == AdSource.AD_SELF && mAdRequest != null && mAdRequest.isCheckPkg() && !TextUtils.isEmpty(item.getLanding_url()) && !TextUtils.isEmpty(item.getPkgname()) && !TextUtils.isEmpty(item.getPkgver())) {
                                    // If the landing URL is a pre-download link and the package is
                                    // already installed at that version, the ad is rejected. The
                                    // report goes out with status -999, SELF_AD_BE_FILTER is
                                    // raised, the pu_url tracker fires, and no view is built.
                                    if (PlatformUtil.isPredownloadUrl(item.getLanding_url()) && PackageUtil.isInstalled(getContext(), item.getPkgname(), Integer.parseInt(item.getPkgver()))) {
                                        if (mAdRequest != null && mAdRequest.getListener() != null) {
                                            report.put("status", String.valueOf(-999));
                                            AdLogger.getLogger().e(TAG, item.getPkgname() + " " + item.getVer() + " is exist");
                                            mAdRequest.getListener().selfServeResponse(report);
                                        }
                                        if (mAdListener != null)
                                            mAdListener.onError(TAdError.SELF_AD_BE_FILTER);
                                        if (!TextUtils.isEmpty(item.getPu_url())) {
                                            TrackingUtil.sendImpTrackers(item.getPu_url(), null, "");
                                        }
                                        return;
                                    }
                                }
                                // The success report reaches the caller before the adapter starts
                                // loading.
                                if (mAdRequest != null && mAdRequest.getListener() != null) {
                                    mAdRequest.getListener().selfServeResponse(report);
                                }
                                loadPlatformAd(baseRequest, item);

                            } else {
                                // An empty item list reports status 1001 and raises an error built
                                // from the response's nbr and customdata.
                                HashMap<String, String> report = new HashMap<>();
                                report.put("net_type", NetworkUtil.getNetType());
                                report.put("during", String.valueOf(System.currentTimeMillis() - mStartTime));
                                report.put("status", "1001");
                                trackSelfEvent(report, true);
                                if (mAdRequest != null && mAdRequest.getListener() != null) {
                                    mAdRequest.getListener().selfServeResponse(report);
                                }
                                if (mAdListener != null)
                                    mAdListener.onError(new TAdError(response.getNbr(), response.getCustomdata()));
                            }
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError error) {
                        // Unless timed out, a request failure is tracked and reported with its
                        // error code as status, then raised through mAdListener.
                        if (!isTimeout()) {
                            HashMap<String, String> report = new HashMap<>();
                            report.put("net_type", NetworkUtil.getNetType());
                            report.put("during", String.valueOf(System.currentTimeMillis() - mStartTime));
                            report.put("status", String.valueOf(error.getErrorCode()));
                            trackSelfEvent(report, true);
                            if (mAdRequest != null && mAdRequest.getListener() != null) {
                                mAdRequest.getListener().selfServeResponse(report);
                            }

                            if (mAdListener != null)
                                mAdListener.onError(error);
                        }
                    }
                })
                .setPlacementid(mPlacementId)
                .setAdType(1)
                .setAdSize(targetSize);
        // The timestamp is taken just before the request executes, so "during" covers the whole
        // server round trip.
        mStartTime = System.currentTimeMillis();
        mNetRequest.netRequestPreExecute();
        // Clears the previous banner view and adapter so a new ad starts on an empty layout.
        reset();
        // Starts the timer last; it clears the timeout flag for this load.
        runTimerTask();
    }

    /**
     * Runs only while an adapter exists. It fires onAdShow and then sends the item's impression
     * trackers along with its cache number.
     */
    private void reportShow() {
        if (mPlatform != null) {
            if (mAdListener != null) {
                AdLogger.getLogger().d(TAG, "Request onAdShow");
                mAdListener.onAdShow();
            }
            if (mAdItem != null && mAdItem.getImptrackers() != null) {
                AdLogger.getLogger().d(TAG, "ad banner show...");
                TrackingUtil.sendImpTrackers("", mAdItem.getImptrackers(), mAdItem.getCacheNum());
            }
        }
    }


    /**
     * Starts the timer that marks the current request as timed out.
     */
    @Override
    public void runTimerTask() {
        // Stops any earlier timer before registering timeoutListener with the request's schedule
        // time. The timeout flag is cleared first so the new load is not treated as timed out.
        if (mAdRequest != null && mScheduleTimer != null) {
            final int scheduleTime = mAdRequest.getScheduleTime();

            isTimeOut = false;
            mScheduleTimer.stop();
            mScheduleTimer.setCallback(timeoutListener);
            mScheduleTimer.setScheduleTime(scheduleTime);
            mScheduleTimer.runTimerTask();
        }
    }

    @Override
    public boolean isTimeout() {
        return isTimeOut;
    }

    /**
     * Remove advertisement
     */
    private void reset() {
        // Views are removed before the adapter is destroyed. Both loadAd and destroy call this.
        removeAllViews();
        if (mPlatform != null) {
            mPlatform.destroy();
            mPlatform = null;
        }
        AdLogger.getLogger().d(TAG, "reset");
    }

    /**
     * On tick it sets the timeout flag and tracks "timeout" with the schedule time, or 0 once the
     * request is gone. The caller is then notified through mAdListener's onTimeOut.
     */
    private ScheduleTimer.TimerCallback timeoutListener =
            new ScheduleTimer.TimerCallback() {
                @Override
                public void onTick() {
                    isTimeOut = true;
                    trackKeyValue("timeout", String.valueOf(mAdRequest != null ? mAdRequest.getScheduleTime() : 0), true);
                    if (mAdListener != null)
                        mAdListener.onTimeOut();
                }
            };

    /**
     * Picks the adapter from the item's source. Facebook and AdMob items use the item's own
     * placement id, and self-served items use the request's placement id. Any other source leaves
     * mPlatform null, because reset cleared it in loadAd.
     */
    private void loadPlatformAd(RequestBase baseRequest, AdItem item) {
        mAdItem = item;
        try {
            // platform ad param
            String placementId = mPlacementId;
            switch (item.getAdSource()) {
                case AD_FAN:
                    placementId = item.getPlacementId();
                    mPlatform = new FacebookBannerAd(this);
                    break;
                case AD_ADMOB:
                    placementId = item.getPlacementId();
                    mPlatform = new AdmobBannerAd(this);
                    break;
                case AD_SELF:
                    placementId = baseRequest.getPlacementid();
                    mPlatform = new GeminiBannerAd(this);
                    break;
                default:
                    break;
            }

            // The adapter must report its SDK available and accept the item. It is then cast to
            // AdViewCreator, and for self-served items with an intercept, to InterceptableAd.
            if (mPlatform != null && mPlatform.isSdkAvailable() && mPlatform.bindAdItem(item)) {
                // set placementId
                mPlatform.setPlacementId(placementId);
                mPlatform.setAdListener(mAdListener);
                AdViewCreator creator = (AdViewCreator) mPlatform;
                creator.setAdSize(mAdBannerSize);
                if (item.getAdSource() == AdSource.AD_SELF && mAdRequest != null && mAdRequest.getIntercept() != null) {
                    ((InterceptableAd) mPlatform).setIntercept(mAdRequest.getIntercept());
                }
                // The view is created before the adapter's loadAd and added afterwards. A null
                // view falls through to the error path below.
                View adView = creator.createView(getContext());
                AdLogger.getLogger().d(TAG, "start load ad");
                mPlatform.loadAd();
                if (adView != null) {
                    if (isFixedWH) {
                        addView(adView, mWidth, mHeight);
                        setVisibility(View.VISIBLE);
                    } else {
                        addView(adView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }

            // Reached when no adapter was chosen, its SDK is unavailable, it rejected the item or
            // it produced no view. The error is raised and the layout hidden.
            if (mAdListener != null)
                mAdListener.onError(TAdError.PLATFORM_IS_NOT_EXIT);
            AdLogger.getLogger().e(TAG, "no ad show, set visible gone");
            setVisibility(View.GONE);

        } catch (Exception e) {
            // Exceptions are only logged; no error callback follows.
            AdLogger.getLogger().e(TAG, e.getMessage());
        }
    }

    /**
     * Wraps the listener in a TAdListenerAdapter and replaces the whole request, so earlier
     * options such as the schedule time fall back to the builder defaults.
     */
    @Deprecated
    public void setAdListener(@NonNull TAdListener adListener) {
        this.mAdRequest = new TAdRequest.TAdRequestBuild().setListener(
                new TAdListenerAdapter(adListener))
                .build();
    }


    @Override
    public String getPlacementId() {
        return mPlacementId;
    }


    /**
     * Releases the current ad, the timeout timer and the pending request.
     * The view should not be used afterwards.
     */
    @Override
    public void destroy() {
        reset();
        // Clearing the callback, request and listener means later timer ticks or adapter events
        // cannot reach the caller.
        timeoutListener = null;
        if (mAdRequest != null) {
            mAdRequest = null;
        }
        if (mAdListener != null) {
            mAdListener = null;
        }
        if (mScheduleTimer != null) {
            mScheduleTimer.stop();
            mScheduleTimer = null;
        }
        // Cancels any in-flight server request so its result is not processed after destroy.
        if (mNetRequest != null) {
            mNetRequest.cancelRequest();
            mNetRequest = null;
        }
        trackDestroyEvent();
        AdLogger.getLogger().d(TAG, "TAdBannerView destroy");
    }


    @Override
    public void trackSelfSlotId(String slotId,boolean isReal) {
        tracker.trackSelfSlotId(slotId,isReal);
    }

    @Override
    public void trackKeyValue(String key, String value, boolean needAll) {
        tracker.trackKeyValue(key,value,needAll);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> parameters, boolean needAll) {
        tracker.trackSelfEvent(parameters,needAll);
    }

    /**
     * Besides tracking, third-party events are passed to the caller's thirdServeResponse hook.
     */
    @Override
    public void trackThirdEvent(HashMap<String, String> parameters, boolean needAll) {
        tracker.trackThirdEvent(parameters,needAll);
        if (mAdRequest != null && mAdRequest.getListener() != null) {
            mAdRequest.getListener().thirdServeResponse(parameters);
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

    /**
     * Internal listener handed to adapters and used by the server callbacks. It filters by the
     * timeout flag and forwards events to the listener in mAdRequest.
     */
    private TAdListener mAdListener = new TAdListener() {
        @Override
        public void onAdLoaded() {
            // A load completing after the timeout is only logged, so the caller never receives a
            // late onAdLoaded.
            if (isTimeout()) {
                AdLogger.getLogger().e(TAG, "Request time out");
                return;
            }
            if (mScheduleTimer != null) {
                mScheduleTimer.stop();
            }
            // The fill tracker is sent only for third-party items; self-served ones skip it.
            if (mAdItem != null && !TextUtils.isEmpty(mAdItem.getFill_url()) && mAdItem.getAdSource() != AdSource.AD_SELF) {
                TrackingUtil.sendImpTrackers(mAdItem.getFill_url(), null, mAdItem.getCacheNum());
            }
            if (mAdRequest != null && mAdRequest.getListener() != null) {
                AdLogger.getLogger().d(TAG, "onAdLoaded");
                mAdRequest.getListener().onAdLoaded();
            }
            // After onAdLoaded, reportShow also fires onAdShow and the impression trackers.
            reportShow();
        }

        @Override
        public void onError(TAdError error) {
            // After a timeout, errors are only logged, because the caller has already received
            // onTimeOut.
            if (isTimeout()) {
                AdLogger.getLogger().e(TAG, "Request time out");
            } else {
                if (mScheduleTimer != null) {
                    mScheduleTimer.stop();
                }
                if (mAdRequest != null && mAdRequest.getListener() != null) {
                    AdLogger.getLogger().e(TAG, "adError：" + "=" + error.getErrorMessage());
                    mAdRequest.getListener().onError(error);
                }
            }
        }

        @Override
        public void onAdClicked() {
            if (mAdRequest != null && mAdRequest.getListener() != null) {
                AdLogger.getLogger().d(TAG, "onAdClicked");
                mAdRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (mAdRequest != null && mAdRequest.getListener() != null) {
                AdLogger.getLogger().d(TAG, "onAdClosed");
                mAdRequest.getListener().onAdClosed();
            }
        }

        @Override
        public void onAdShow() {
            if (mAdRequest != null && mAdRequest.getListener() != null) {
                AdLogger.getLogger().d(TAG, "onAdShow");
                mAdRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            if (mAdRequest != null && mAdRequest.getListener() != null) {
                AdLogger.getLogger().e(TAG, "onTimeOut");
                mAdRequest.getListener().onTimeOut();
            }
        }
    };
}
