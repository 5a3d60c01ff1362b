/*
 * Shows a self-served interstitial ad by launching TAdActivity and learning the outcome through
 * broadcasts. bindAdItem stores the ad, and loadAd checks that its HTML markup or image is usable.
 * It then registers an InterstitialReceiver for three actions, each suffixed with the ad id, and
 * show starts the activity with the ad item as an extra. The receiver turns those broadcasts into
 * listener callbacks, opens the landing page on a click, and unregisters itself after a click,
 * close or error. Because isLoaded and show both need the receiver, each successful load allows
 * one showing; destroy stops a pending load and unregisters.
 */
package com.zero.iad.core.platform.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdBroadcastActions;
import com.zero.iad.core.http.callback.DrawableResponseListener;
import com.zero.iad.core.http.request.DownLoadRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.InterceptableAd;
import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.impl.InterstitialAdPlatform;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.ui.activity.TAdActivity;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;

import java.lang.ref.WeakReference;

public class GeminiInterstitial extends AdPlatformBase implements InterstitialAdPlatform, InterceptableAd {
    private String placementId;
    private TAdListener listener;
    private InterstitialReceiver receiver;
    private Context mContext;
    private AdItem adItem;
    private Intercept intercept = null;
    /**
     * Set by destroy so that an image download finishing afterwards neither registers a receiver
     * nor reports a load.
     */
    private boolean destroyed = false;

    public GeminiInterstitial(IAd ad) {
        super(ad);
    }


    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean isSdkAvailable() {
        return true;
    }

    /**
     * Runs on a click broadcast and swallows exceptions, so the receiver still reports the click
     * and unregisters even if opening the page fails.
     */
    private void handleClick() {
        try {
            if (mContext != null) {
                openLandingPage(mContext, adItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLandingPage(Context context, AdItem ad) {
        if (ad == null || context == null)
            return;
        // A deeplink takes priority, with the landing URL passed along beside it; otherwise the
        // landing URL alone is opened, and with neither nothing happens. getWebview() == 1 becomes
        // the boolean handed to PlatformUtil.
        if (!TextUtils.isEmpty(ad.getDeeplink())) {
            PlatformUtil.openUrl(context, ad.getDeeplink(), ad.getLanding_url(), 0, intercept, ad.getWebview() == 1, ad);
        } else if (!TextUtils.isEmpty(ad.getLanding_url())) {
            PlatformUtil.handleClick(context, ad.getLanding_url(), intercept, ad.getWebview() == 1, ad);
        }
    }

    @Override
    public void loadAd() {
        if (adItem != null) {
            // HTML creatives carry their markup in adm, so they count as loaded at once, with no
            // network request.
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
                // The null check keeps a repeated loadAd from registering a second receiver for
                // the same actions.
                if (receiver == null) {
                    receiver = new InterstitialReceiver(GeminiInterstitial.this, listener);
                    registerReceiver2();
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } else {
                // Image creatives count as loaded only after iurl downloads. The drawable is only
                // checked for null here, and success registers the receiver the same way as the
                // HTML path.
                if (!TextUtils.isEmpty(adItem.getIurl())) {
                    new DownLoadRequest().setListener(new DrawableResponseListener() {
                        @Override
                        public void onRequestSuccess(int requestCode, Drawable data, RequestBase requestBase) {
                            if (data != null && !destroyed) {
                                if (receiver == null) {
                                    receiver = new InterstitialReceiver(GeminiInterstitial.this, listener);
                                    registerReceiver2();
                                }
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }
                        }

                        @Override
                        protected void onRequestError(TAdError error) {
                            if (listener != null) {
                                listener.onError(error);
                            }
                        }
                    }).setUrl(adItem.getIurl()).netRequestPreExecute();
                } else {
                    // Neither usable HTML nor an image URL is present, so this is reported as
                    // INVALID_URL.
                    if (listener != null) {
                        listener.onError(TAdError.INVALID_URL);
                    }
                }
            }
        } else {
            // bindAdItem has not supplied an item, so there is nothing to load.
            if (listener != null) {
                listener.onError(TAdError.UNKNOWN_ERROR);
            }
        }
    }

    @Override
    public void show() {
        // Without a receiver nothing would hear the activity's broadcasts. So show does nothing
        // unless a load succeeded and no click, close or error has arrived since.
        // FLAG_ACTIVITY_NEW_TASK is required by Android when mContext is not an activity.
        if (receiver != null && adItem != null && mContext != null) {
            Intent intent = new Intent(mContext, TAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("aditem", adItem);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean isLoaded() {
        // The receiver doubles as the loaded flag. It exists from a successful load until the
        // first click, close or error broadcast, or until destroy.
        return receiver != null && adItem != null;
    }

    @Override
    public boolean bindAdItem(AdItem ad) {
        // The item is stored even when its source is not AD_SELF; only the return value tells the
        // caller that the item is unsupported.
        this.adItem = ad;
        if (null != ad) {
            switch (ad.getAdSource()) {
                case AD_SELF:
                    return true;
            }
        }

        return false;
    }

    @Override
    public void setIntercept(@NonNull Intercept intercept) {
        this.intercept = intercept;
    }

    @Override
    public void setPlacementId(String id) {
        this.placementId = id;
    }

    @Override
    public void setAdListener(TAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // The flag is set first so that an image download still in flight cannot register a new
        // receiver after the current one is removed.
        destroyed = true;
        unregisterReceiver2();
        mContext = null;
        listener = null;
        intercept = null;
        AdLogger.getInstance().d("AdInterstitialGemini", "destroy");
    }

    /**
     * Needs a non-null adItem, because each action is the base action plus an underscore and the
     * ad id; for ad id 7, the click action is interstitialAdAction + "_7". Registration uses
     * CoreUtil.getContext(), and unregisterReceiver2 must use that same context.
     */
    private void registerReceiver2() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AdBroadcastActions.interstitialAdAction + "_" + adItem.getAdId());
        intentFilter.addAction(AdBroadcastActions.interstitialShowAction + "_" + adItem.getAdId());
        intentFilter.addAction(AdBroadcastActions.interstitialErrorAction + "_" + adItem.getAdId());
        CoreUtil.getContext().registerReceiver(receiver, intentFilter);
        AdLogger.getInstance().d("AdInterstitialGemini", "registerInterstitialAdReceiver");
    }

    private void unregisterReceiver2() {
        // The null check turns a repeated call, such as destroy after a close broadcast, into a
        // no-op.
        if (receiver != null) {
            CoreUtil.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }


    /**
     * Holds the platform and the listener only weakly, so this registration does not keep them
     * reachable; once the platform has been collected, broadcasts are ignored.
     */
    private static class InterstitialReceiver extends BroadcastReceiver {
        private WeakReference<GeminiInterstitial> interstitialRef;
        private WeakReference<TAdListener> listenerRef;

        InterstitialReceiver(GeminiInterstitial platform, TAdListener listener) {
            this.interstitialRef = new WeakReference<>(platform);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            GeminiInterstitial interstitial = interstitialRef.get();
            if (interstitial == null) {
                return;
            }
            TAdListener listener = listenerRef.get();

            // Actions are matched by prefix because the registered ones carry the ad id suffix.
            // One action covers both click and close: an ad_clicked extra of 0 means a click,
            // while any other value, or a missing extra (which defaults to 1), means the ad was
            // closed.
            if (action.startsWith(AdBroadcastActions.interstitialAdAction)) {
                if (intent.getIntExtra("ad_clicked", 1) == 0) {
                    AdLogger.getInstance().d("AdInterstitialGemini", "onReceive");
                    interstitial.handleClick();
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                } else {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
                // A click or close ends this showing, so the receiver is removed and isLoaded
                // becomes false.
                interstitial.unregisterReceiver2();
                interstitial.receiver = null;
            } else if (action.startsWith(AdBroadcastActions.interstitialShowAction)) {
                if (listener != null) {
                    listener.onAdShow();
                }
            } else if (action.startsWith(AdBroadcastActions.interstitialErrorAction)) {
                if (listener != null) {
                    // The reason extra is wrapped in a TAdError with code -101, and the receiver
                    // is then removed just as after a close.
                    listener.onError(new TAdError(-101, intent.getStringExtra("reason")));
                }
                interstitial.unregisterReceiver2();
                interstitial.receiver = null;
            }
        }
    }

}
