/*
 * Serves one self-served native ad from an AdItem supplied through bindAdItem, which must be
 * called before loadAd and registerView. loadAd converts the item to a TAdNativeInfo and rejects
 * it if the title or description is sensitive. registerView, given that same info, fires
 * impression trackers and attaches click and touch listeners to the views. The touch listener
 * records where the finger went down, and the click listener passes those coordinates to the click
 * trackers, opens the landing page and calls onAdClicked, ignoring clicks within two seconds of
 * the last one. unregisterView and destroy detach every listener.
 */
package com.zero.iad.core.platform.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.InterceptableAd;
import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.impl.NativeAdPlatform;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

public class GeminiNative extends AdPlatformBase implements NativeAdPlatform, InterceptableAd {
    private AdItem adItem;
    private TAdListener listener;
    private List<View> trackedViews = null;
    private NativeClickListener clickListener;
    private NativeTouchListener touchListener;
    /**
     * Raw screen coordinates of the latest ACTION_DOWN on a tracked view; -1 stays if a click
     * arrives before any touch has been seen.
     */
    private float downX = -1;
    private float downY = -1;
    /**
     * Time of the last handled click in milliseconds; starting at 0 lets the first click through.
     */
    private long lastClickTime;
    private Intercept intercept;

    public GeminiNative(IAd ad) {
        super(ad);
        trackedViews = new ArrayList<>();
    }

    @Override
    public boolean isSdkAvailable() {
        return true;
    }

    @Override
    public void loadAd() {
        if (adItem != null) {
            TAdNativeInfo nativeInfo = PlatformUtil.toNativeInfo(adItem);
            // A failed conversion is reported as NO_AD, the same as a missing item.
            if (nativeInfo != null) {
                String title = nativeInfo.getTitle();
                String descr = nativeInfo.getDescription();
                //NOTE 去除敏感内容
                if (MediaControl.isSensitiveContent(title) ||
                        MediaControl.isSensitiveContent(descr)) {
                    if (listener != null) {
                        listener.onError(TAdError.SENSITIVE_ERROR);
                    }
                } else {
                    if (listener != null) {
                        listener.onAdLoaded(nativeInfo);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError(TAdError.NO_AD);
                }
            }
        } else {
            if (listener != null) {
                listener.onError(TAdError.NO_AD);
            }
        }

    }

    @Override
    public void registerView(View parent, List<View> clickableViews, TAdNativeInfo nativeInfo) {
        // The info must match the bound item by cId; info from another ad, or a missing cId on
        // either side, makes this a silent no-op.
        if (nativeInfo == null || nativeInfo.getcId() == null) {
            return;
        }
        if (adItem == null || adItem.getcId() == null) {
            return;
        }
        if (nativeInfo.getcId().equals(adItem.getcId())) {
            if (adItem != null && adItem.getImptrackers() != null) {
                String upidx = "";
                TrackingUtil.sendImpTrackers(upidx, adItem.getImptrackers(), adItem.getCacheNum());
            }
            if (listener != null) {
                listener.onAdShow();
            }
            // Each call creates new listener instances; views from an earlier call keep the old
            // ones until they are unbound.
            touchListener = new NativeTouchListener();
            clickListener = new NativeClickListener();
            if (clickableViews != null) {
                for (View view : clickableViews) {
                    // The click listener reads the ad back from this tag, so any existing tag on
                    // the view is replaced.
                    view.setTag(adItem);
                    bindView(view);
                }
            }
        }
    }

    @Override
    public void unregisterView() {
        unbindViews();
    }

    private void bindView(View v) {
        if (trackedViews == null) {
            trackedViews = new ArrayList<>();
        }
        // Views are appended without a duplicate check, so registering the same view twice lists
        // it twice; unbindViews clears every entry either way.
        trackedViews.add(v);
        v.setOnTouchListener(touchListener);
        v.setOnClickListener(clickListener);
    }

    private void unbindViews() {
        if (trackedViews != null) {
            for (View view : trackedViews) {
                view.setOnClickListener(null);
                view.setOnTouchListener(null);
            }
            trackedViews.clear();
        }
    }


    @Override
    public boolean bindAdItem(AdItem adItem) {
        this.adItem = adItem;
        // Only AD_SELF items are accepted, but the item is stored regardless, so passing null also
        // clears the previous item.
        return adItem != null && adItem.getAdSource() == AdSource.AD_SELF;
    }

    @Override
    public void setPlacementId(String id) {
    }

    @Override
    public void setAdListener(TAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        if (listener != null) {
            listener = null;
        }
        // Dropping the item makes any later registerView return early.
        if (adItem != null) {
            adItem = null;
        }
        unbindViews();

        intercept = null;
        AdLogger.getInstance().d("AdNativeGemini", "destroy");
    }

    @Override
    public void setIntercept(@NonNull Intercept intercept) {
        this.intercept = intercept;
    }

    private void openLandingPage(Context context, AdItem ad) {
        if (ad == null || context == null)
            return;
        // A deeplink is tried first, with the landing URL passed beside it; otherwise only the
        // landing URL is opened, and with neither nothing happens.
        if (!TextUtils.isEmpty(ad.getDeeplink())) {
            PlatformUtil.openUrl(context, ad.getDeeplink(), ad.getLanding_url(),0, intercept, ad.getWebview() == 1,ad);
        } else if (!TextUtils.isEmpty(ad.getLanding_url())) {
            PlatformUtil.handleClick(context, ad.getLanding_url(), intercept, ad.getWebview() == 1,ad);
        }
    }

    private class NativeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AdItem ad = (AdItem) view.getTag();
            if (ad == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Clicks within 2000 ms of the last handled one are dropped. With a click handled at
            // 10000 ms, one at 11500 ms is ignored and one at 12100 ms goes through. lastClickTime
            // advances only if the block completes without an exception.
            if ((currentTime - lastClickTime) > 2000) {
                try {
                    GeminiNative.this.openLandingPage(view.getContext(), ad);
                    if (ad.getClkUrlsList() != null) {
                        String upidx = "";
                        TrackingUtil.sendClickTrackersAt(upidx, ad.getClkUrlsList(), ad.getCacheNum(), downX, downY);
                    }
                    //NOTE 点击回调
                    if (null != listener) {
                        listener.onAdClicked();
                    }
                    lastClickTime = currentTime;
                } catch (Exception e) {
                    AdLogger.getInstance().e("AdNativeGemini", e.getMessage());
                }
            }

        }

    }

    private class NativeTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int evtAction = motionEvent.getAction();
            switch (evtAction) {
                case MotionEvent.ACTION_DOWN:
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    break;
            }
            // Returning false leaves the event unconsumed, so the view still produces the click
            // that NativeClickListener handles.
            return false;
        }
    }
}
