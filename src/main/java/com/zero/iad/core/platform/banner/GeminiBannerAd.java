/*
 * Builds a banner view for one bound ad item and turns touches on it into click tracking and
 * landing navigation. bindAdItem must run before createView. createView returns a web view when
 * the item is flagged as HTML and has content in adm, otherwise an image view filled by an
 * asynchronous download of the image URL, and null when neither applies. The listener hears of a
 * successful load from the web view's page-finish callback or from the download callback, and
 * hears of failures only from the download. Clicks from both views go through handleClick, which
 * shares the touch-down coordinates, the debounce timestamp and the intercept with openLanding.
 * destroy releases both views and clears the item, listener and intercept.
 */
package com.zero.iad.core.platform.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.core.utils.ScreenUtil;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.http.callback.DrawableResponseListener;
import com.zero.iad.core.http.request.DownLoadRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.AdPlatform;
import com.zero.iad.core.impl.AdViewCreator;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.impl.InterceptableAd;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;
import com.zero.iad.core.widget.TAdWebView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * gemini广告
 */

public class GeminiBannerAd extends AdPlatformBase implements AdViewCreator, AdPlatform, InterceptableAd {

    private AdItem adItem;
    private GifImageView imageView;
    private TAdWebView webView;
    private TAdListener adListener;
    /**
     * Reset on each page start and set on the first finish, so onAdLoaded fires once per started
     * load even if the page-finish callback comes more than once.
     */
    private boolean loadingFinished;
    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click always
     * passes the 2000 ms debounce.
     */
    private long lastClickTime;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, passed to the click trackers. They stay -1
     * if no down event was seen.
     */
    private float touchDownX = -1, touchDownY = -1;
    private Intercept intercept = null;

    public GeminiBannerAd(IAd ad) {
        super(ad);
    }

    @Override
    public void setAdSize(int size) {

    }

    @Override
    public View createView(final Context context) {
        // With no bound item there is nothing to show, so null is returned.
        if (adItem != null) {
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {

                // The web view and its client are created once and reused, so a later createView
                // call only reloads the content and resets the touch listener and layout.
                if (webView == null) {
                    webView = new TAdWebView(context);
                    AdLogger.L().d("AdBannerGemini", "webview impression");
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            AdLogger.L().d("AdBannerGemini", "onPageStarted url:=" + url);
                            super.onPageStarted(view, url, favicon);
                            loadingFinished = false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            AdLogger.L().d("AdBannerGemini", "onPageFinished url:=" + url);
                            if (!loadingFinished) {
                                if (adListener != null) {
                                    adListener.onAdLoaded();
                                }
                                loadingFinished = true;
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // With neither deeplink nor landing URL, the navigation the creative
                            // itself asks for is the click target. It is opened outside the web
                            // view, and handleClick then sends the trackers; openLanding does
                            // nothing in that case. When a deeplink or landing URL exists, the
                            // click is handled on ACTION_UP by TouchUpListener instead.
                            if (!PlatformUtil.hasDeepLinkOrLanding(adItem)) {
                                if (!TextUtils.isEmpty(url)) {
                                    openClickUrl(context, url);
                                }
                                handleClick(view);
                            }
                            // Returning true keeps the web view from ever navigating away from the
                            // banner content.
                            return true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // The guard skips the body below Lollipop, but true is still returned,
                            // so navigation is blocked on every API level.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (!PlatformUtil.hasDeepLinkOrLanding(adItem)) {
                                    if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                                        openClickUrl(context, request.getUrl().toString());
                                    }
                                    handleClick(view);
                                }
                            }
                            return true;
                        }
                    });
                }

                // adm holds either a URL to load or inline markup. Markup is loaded with a null
                // base URL as UTF-8 HTML.
                if (adItem.getAdm().startsWith("http://") || adItem.getAdm().startsWith("https://")){
                    webView.loadUrl(adItem.getAdm());
                }else{
                    AdLogger.L().d("AdBannerGemini", "Load url:=" + adItem.getAdm());
                    webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
                }

                // Set on each call so touch-down coordinates are recorded and ACTION_UP can count
                // as a click.
                webView.setOnTouchListener(new TouchUpListener());

                // Fill type 1 stretches the web view to the window width. The height is scaled
                // only when the view already has a measured width; a newly created view has width
                // 0, so its height stays WRAP_CONTENT.
                switch (adItem.getImg_fill_type()) {
                    case 1:
                        ViewGroup.LayoutParams wp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((RelativeLayout.LayoutParams) wp).width = ScreenUtil.getWinWidth();
                        if (webView != null && webView.getWidth() > 0) {
                            ((RelativeLayout.LayoutParams) wp).height = webView.getHeight() * ((RelativeLayout.LayoutParams) wp).width / webView.getWidth();
                        }
                        webView.setLayoutParams(wp);
                        AdLogger.L().d("AdBannerGemini", "web WRAP_CONTENT");
                        break;
                }
                return webView;

            } else if (!TextUtils.isEmpty(adItem.getIurl())) {
                if (imageView == null) {
                    imageView = new GifImageView(context);
                }
                AdLogger.L().d("AdBannerGemini", "imageview impression");
                // The download is asynchronous, so the image view is returned empty and the
                // drawable, layout and onAdLoaded follow in the callback.
                new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int status, Drawable drawable, RequestBase request) {
                        // imageView is null after destroy, so a download that finishes late
                        // changes nothing and reports nothing.
                        if (imageView != null && drawable != null) {

                            switch (adItem.getImg_fill_type()) {
                                case 1:
                                    // Uses the layout params the view has when the download
                                    // finishes, so it must have been added to a parent by then.
                                    // Example for the width-fit height: a 640x100 image on a
                                    // 1080-pixel-wide window gives 100*1080/640 = 168 after
                                    // integer division.
                                    ViewGroup.LayoutParams wp = imageView.getLayoutParams();
                                    wp.width = ScreenUtil.getWinWidth();
                                    int width = PlatformUtil.getDrawableWidth(drawable, 0);
                                    if (width > 0) {
                                        // The height is left as it was when the drawable width is
                                        // not positive, which also avoids dividing by zero.
                                        wp.height = PlatformUtil.getDrawableHeight(drawable, 0) * wp.width / width;
                                    }
                                    AdLogger.L().d("AdBannerGemini", "WRAP_CONTENT");
                                    imageView.setLayoutParams(wp);
                                    break;

                                case 2:
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    AdLogger.L().d("AdBannerGemini", "CENTER_INSIDE");
                                    break;
                                // Same width-fit scaling as type 1, plus CENTER_CROP so any
                                // leftover mismatch is cropped rather than letterboxed.
                                case 3:

                                    ViewGroup.LayoutParams layout = imageView.getLayoutParams();
                                    layout.width = ScreenUtil.getWinWidth();

                                    int drawableWidth = PlatformUtil.getDrawableWidth(drawable, 0);
                                    if (drawableWidth > 0) {
                                        layout.height = PlatformUtil.getDrawableHeight(drawable, 0) * layout.width / drawableWidth;
                                    }

                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setLayoutParams(layout);

                                    AdLogger.L().d("AdBannerGemini", "CENTER_CROP");
                                    break;
                            }

                            imageView.setImageDrawable(drawable);

                            if (adListener != null) {
                                adListener.onAdLoaded();
                            }
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError error) {
                        AdLogger.L().e("AdBannerGemini", error.getErrorMessage());
                        if (adListener != null) {
                            adListener.onError(error);
                        }
                    }
                }).setUrl(adItem.getIurl()).netRequestPreExecute();
                // The touch listener returns false, so the click listener still receives the tap
                // after the coordinates are stored.
                imageView.setOnTouchListener(new TouchDownListener());
                imageView.setOnClickListener(new ClickListener());
                return imageView;
            }
        }
        return null;
    }

    /**
     * Shared click path for both views: it sends the click trackers, opens the deeplink or landing
     * page, then notifies the listener. Exceptions are caught and printed so a failing click never
     * propagates to the view.
     */
    private void handleClick(View v) {
        try {
            if (adItem != null) {
                long currTime = System.currentTimeMillis();

                // Clicks less than 2000 ms after the last accepted one are dropped without
                // updating lastClickTime. Example: accepted at 10000, ignored at 11500, accepted
                // at 12001.
                if (currTime - lastClickTime > 2000L) {
                    if (adItem.getClkUrlsList() != null) {
                        TrackingUtil.sendClickTrackersAt("", adItem.getClkUrlsList(), adItem.getCacheNum(), touchDownX, touchDownY);
                    }

                    openLanding(v.getContext(), adItem);
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                    lastClickTime = currTime;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an arbitrary URL with no intercept, no in-app web view flag and no item.
     */
    public void openClickUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            AdLogger.L().d("AdBannerGemini", "clk url is:=" + url);
            PlatformUtil.handleClick(context, url
                    , null, false, null);
        }
    }

    /**
     * The deeplink is opened with the landing URL passed along. The landing URL alone goes through
     * handleClick. Both honour the intercept and use the in-app web view when the item's webview
     * flag is 1.
     */
    private void openLanding(Context context, AdItem adItem) {
        if (adItem != null && context != null) {
            // Deeplink has the priority to open.
            if (!TextUtils.isEmpty(adItem.getDeeplink())) {
                PlatformUtil.openUrl(context, adItem.getDeeplink(), adItem.getLanding_url()
                        , 0, intercept, adItem.getWebview() == 1, adItem);
            } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
                PlatformUtil.handleClick(context, adItem.getLanding_url()
                        , intercept, adItem.getWebview() == 1, adItem);
            }

        }
    }

    @Override
    public boolean isSdkAvailable() {
        return true;
    }

    @Override
    public void loadAd() {

    }

    @Override
    public boolean bindAdItem(AdItem item) {
        adItem = item;
        switch (item.getAdSource()) {
            case AD_SELF:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setPlacementId(String p) {

    }

    @Override
    public void setAdListener(TAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void setIntercept(@NonNull Intercept i) {
        this.intercept = i;
    }

    @Override
    public void destroy() {
        AdLogger.L().d("AdBannerGemini", "Destroy gemini banner ad.");
        // Bitmap-backed and GIF drawables are recycled, then the view's drawable is cleared so a
        // recycled image is not drawn.
        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();

                if (d != null) {
                    Bitmap b = d.getBitmap();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                imageView.setImageDrawable(null);
            } else if (imageView.getDrawable() instanceof GifDrawable) {
                GifDrawable d = (GifDrawable) imageView.getDrawable();
                d.recycle();
                imageView.setImageDrawable(null);
            }
        }
        imageView = null;
        adItem = null;
        if (adListener != null) {
            adListener = null;
        }

        // Loading is stopped and child views removed before the web view is destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        intercept = null;

        AdLogger.L().d("AdBannerGemini", "destroy");
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    }

    private class TouchDownListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    break;
            }
            return false;
        }
    }

    /**
     * Used on the web view. ACTION_UP counts as a click only when the item has a deeplink or
     * landing URL; otherwise clicks come from the web view's navigation callbacks.
     */
    private class TouchUpListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (PlatformUtil.hasDeepLinkOrLanding(adItem)) {
                        handleClick(v);
                    }
                    break;
            }

            // Returning false leaves the touch to the web view, so the creative still receives it.
            return false;
        }
    }


}
