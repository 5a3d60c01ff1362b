/*
 * Serves a feed of self-served native ads from a list passed to setAdItems; bindAdItem accepts
 * anything and stores nothing. loadAd turns the whole list into TAdNativeInfo objects for the
 * listener. registerViews later finds the matching item by cId, fires its impression trackers and
 * tags the views with it, so one shared click listener can tell which ad was clicked. The click
 * listener opens the landing page, sends click trackers with the last touch-down coordinates and
 * applies a two-second throttle. destroy detaches all views and empties the item list.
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
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.AdPlatform;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.InterceptableAd;
import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

public class GeminiNativeFeed extends AdPlatformBase implements AdPlatform, InterceptableAd {
    private TAdListener listener;
    private List<AdItem> adItems;
    private List<View> trackedViews = null;
    private ItemClickListener clickListener;
    private ItemTouchListener touchListener;
    /**
     * Raw coordinates of the latest ACTION_DOWN on any tracked view, shared by every item in the
     * feed; -1 until a touch is seen.
     */
    private float downX = -1;
    private float downY = -1;
    /**
     * One throttle covers the whole feed, so a click on one ad blocks clicks on every other ad for
     * 2000 ms.
     */
    private long lastClickTime;
    private Intercept intercept;

    public GeminiNativeFeed(IAd ad) {
        super(ad);
        trackedViews = new ArrayList<>();
    }

    @Override
    public boolean isSdkAvailable() {
        return true;
    }

    @Override
    public void setPlacementId(String id) {
    }

    @Override
    public void loadAd() {
        // A null or empty list reports NO_AD; no sensitive-content filtering happens on this path.
        if (adItems != null && adItems.size() > 0) {
            List<TAdNativeInfo> nativeInfos = PlatformUtil.buildNativeInfoList(adItems);
            if (listener != null) {
                listener.onAdLoaded(nativeInfos);
            }
        } else {
            AdLogger.getInstance().e("AdNativeFeedGemini", "Ad not loaded");
            if (listener != null) {
                listener.onError(TAdError.NO_AD);
            }
        }
    }

    public void setAdItems(List<AdItem> adItems) {
        // Keeps the caller's list object itself rather than a copy of it.
        this.adItems = adItems;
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
        unbindViews();

        if (adItems != null) {
            // clear() empties the same list object that was given to setAdItems before the
            // reference is dropped.
            adItems.clear();
            adItems = null;
        }

        intercept = null;
        AdLogger.getInstance().d("AdNativeFeedGemini", "destroy");
    }


    /**
     * Returns the first item whose cId equals the info's cId; null info, an empty cId or an empty
     * list gives null.
     */
    private AdItem findAdItem(TAdNativeInfo nativeInfo) {
        if (nativeInfo == null) {
            return null;
        }
        String cId = nativeInfo.getcId();
        if (adItems == null || adItems.isEmpty() || TextUtils.isEmpty(cId)) {
            return null;
        }

        for (AdItem item : adItems) {
            if (item != null && cId.equals(item.getcId())) {
                return item;
            }
        }

        return null;
    }

    public void registerViews(List<View> clickableViews, TAdNativeInfo nativeInfo) {
        // Only the impression trackers are sent here; no listener callback marks the impression. A
        // failed lookup is reported as REGISTER_VIEW_ERROR.
        AdItem adItem = findAdItem(nativeInfo);
        if (adItem != null) {
            if (adItem.getImptrackers() != null) {
                TrackingUtil.sendImpTrackers("", adItem.getImptrackers(), adItem.getCacheNum());
            }
            // Each call replaces both shared listeners, and the bindView calls below attach the
            // new ones.
            clickListener = new ItemClickListener();
            touchListener = new ItemTouchListener();
            if (clickableViews != null) {
                for (View view : clickableViews) {
                    // The tag tells the shared click listener which feed item this view belongs
                    // to.
                    view.setTag(adItem);
                    bindView(view);
                }
            }
        } else {
            if (null != listener) {
                listener.onError(TAdError.REGISTER_VIEW_ERROR);
            }
        }
    }

    private void bindView(View view) {
        if (trackedViews == null) {
            trackedViews = new ArrayList<>();
        }
        trackedViews.add(view);
        view.setOnClickListener(clickListener);
        view.setOnTouchListener(touchListener);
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
    public void setIntercept(@NonNull Intercept intercept) {
        this.intercept = intercept;
    }

    private void openLandingPage(Context context, AdItem ad) {
        if (ad == null || context == null)
            return;
        // A deeplink is tried first, with the landing URL passed beside it; otherwise only the
        // landing URL is opened.
        if (!TextUtils.isEmpty(ad.getDeeplink())) {
            PlatformUtil.openUrl(context, ad.getDeeplink(), ad.getLanding_url(), 0, intercept, ad.getWebview() == 1, ad);
        } else if (!TextUtils.isEmpty(ad.getLanding_url())) {
            PlatformUtil.handleClick(context, ad.getLanding_url(), intercept, ad.getWebview() == 1, ad);
        }
    }

    @Override
    public boolean bindAdItem(AdItem adItem) {
        // Always accepts, because feed items arrive through setAdItems instead.
        return true;
    }


    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AdItem ad = (AdItem) view.getTag();
            if (ad == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // With a click handled on item A at 5000 ms, a click on item B at 6200 ms is dropped,
            // since 1200 is not more than 2000.
            if ((currentTime - lastClickTime) > 2000) {
                try {
                    GeminiNativeFeed.this.openLandingPage(view.getContext(), ad);
                    if (ad.getClkUrlsList() != null) {
                        String upidx = "";
                        TrackingUtil.sendClickTrackersAt(upidx, ad.getClkUrlsList(), ad.getCacheNum(), downX, downY);
                    }
                    if (null != listener) {
                        listener.onAdClicked();
                    }
                    lastClickTime = currentTime;
                } catch (Exception e) {
                    AdLogger.getInstance().e("AdNativeFeedGemini", e.getMessage());
                }
            }

        }

    }

    private class ItemTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int evtAction = motionEvent.getAction();
            switch (evtAction) {
                case MotionEvent.ACTION_DOWN:
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    break;
            }
            // Returning false lets the view go on to deliver the click to ItemClickListener.
            return false;
        }
    }

}
