/*
 * Runs the same banner flow as GeminiBannerAd: it builds a web view or a downloaded image view for
 * a bound ad item and routes touches into click tracking and landing navigation, with several
 * changes. After each page finish the web view runs a JavaScript function in the page, and HTML
 * banners get no layout resizing. For images, fill type 1 resizes to the window width, while types
 * 2 and 3 only set a scale type. handleClick accepts fewer clicks than in the other banner, and
 * setPlacementId stores its argument.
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

import com.transsion.core.utils.ScreenUtil;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.http.callback.DrawableResponseListener;
import com.zero.iad.core.http.request.DownLoadRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.AdPlatform;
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

public class GeminiBannerSimpleAd extends AdPlatformBase implements AdPlatform, InterceptableAd {

    private AdItem adItem;
    private GifImageView imageView;
    private TAdWebView webView;
    private TAdListener adListener;
    /**
     * Set only when a listener is present at page finish, so with no listener a later finish may
     * still report onAdLoaded once a listener is set.
     */
    private boolean loadingFinished;
    /**
     * Milliseconds of the last accepted click. It starts at 0, so the first eligible click always
     * passes the 2000 ms debounce.
     */
    private long lastClickTime;
    /**
     * Raw coordinates of the last ACTION_DOWN for the click trackers, or -1 if none was seen.
     */
    private float touchDownX = -1, touchDownY = -1;
    private Intercept intercept = null;
    private String placementId;

    public GeminiBannerSimpleAd(IAd ad) {
        super(ad);
    }

    /**
     * Returns null when no item is bound or when the item has neither HTML content nor an image
     * URL.
     */
    public View createView(final Context context) {
        if (adItem != null) {
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {

                // Created once and reused, so repeated calls reload the content into the same web
                // view.
                if (webView == null) {
                    webView = new TAdWebView(context);
                    AdLogger.L().d("AdBannerGemini", "webview impression");
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            loadingFinished = false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (!loadingFinished && adListener != null) {
                                adListener.onAdLoaded();
                                loadingFinished = true;
                            }
                            // Runs a page-defined JavaScript function after every finished page
                            // load, including loads after the first.
                            webView.loadUrl("javascript:myFunction()");
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Without deeplink or landing URL, the creative's own navigation is
                            // opened outside the web view and then counted as a click. Otherwise
                            // ACTION_UP in TouchUpListener handles it.
                            if (!PlatformUtil.hasDeepLinkOrLanding(adItem)) {
                                if (!TextUtils.isEmpty(url)) {
                                    openClickUrl(context, url);
                                }
                                handleClick(view);
                            }
                            // true keeps the web view on the banner content.
                            return true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // Below Lollipop the body is skipped, but navigation is still blocked.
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

                // An http or https adm is loaded as a URL; anything else is loaded as inline UTF-8
                // HTML with no base URL.
                if (adItem.getAdm().startsWith("http://") || adItem.getAdm().startsWith("https://")){
                    webView.loadUrl(adItem.getAdm());
                }else{
                    webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
                }

                // Unlike the other banner, the web view keeps whatever layout its parent gives it.
                webView.setOnTouchListener(new TouchUpListener());
                return webView;

            } else if (!TextUtils.isEmpty(adItem.getIurl())) {
                if (imageView == null) {
                    imageView = new GifImageView(context);
                }
                AdLogger.L().d("AdBannerGemini", "imageview impression");
                // The image view is returned at once and filled when the asynchronous download
                // finishes.
                new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int status, Drawable drawable, RequestBase request) {
                        // A null imageView means destroy already ran, so a late result is dropped.
                        if (imageView != null && drawable != null) {

                            switch (adItem.getImg_fill_type()) {
                                case 1:
                                    // The view must already have layout params (usually from its
                                    // parent). Example: a 320x50 image on a 720-pixel window gets
                                    // height 50*720/320 = 112.
                                    ViewGroup.LayoutParams wp = imageView.getLayoutParams();
                                    wp.width = ScreenUtil.getWinWidth();
                                    int width = PlatformUtil.getDrawableWidth(drawable, 0);
                                    if (width > 0) {
                                        wp.height = PlatformUtil.getDrawableHeight(drawable, 0) * wp.width / width;
                                    }
                                    imageView.setLayoutParams(wp);
                                    break;

                                case 2:
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    break;

                                case 3:
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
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
                // The touch listener returns false, so the click listener still fires after the
                // coordinates are stored.
                imageView.setOnTouchListener(new TouchDownListener());
                imageView.setOnClickListener(new ClickListener());
                return imageView;
            }
        }
        return null;
    }

    private void handleClick(View v) {
        try {
            // Unlike the other banner, a click here counts only when the item has a landing URL,
            // or when a web view navigates for an item with neither deeplink nor landing URL.
            // An item with only a deeplink does nothing on click.
            if (adItem != null && (!TextUtils.isEmpty(adItem.getLanding_url())
                    || (v instanceof WebView && !PlatformUtil.hasDeepLinkOrLanding(adItem)))) {
                long currTime = System.currentTimeMillis();

                // Clicks within 2000 ms of the last accepted click are ignored, and ignored clicks
                // do not move the window.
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
     * Opens the URL without intercept, in-app web view or item.
     */
    public void openClickUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            AdLogger.L().d("AdBannerGemini", "clk url is:=" + url);
            PlatformUtil.handleClick(context, url
                    , null, false, null);
        }
    }

    /**
     * A deeplink takes precedence and carries the landing URL along. Both paths use the intercept
     * and the item's webview flag, where 1 means open in-app.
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
        placementId = p;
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
        // Recycles the bitmap or GIF and detaches it from the view before the view reference is
        // dropped.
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

        // Stops loading and removes children before destroying the web view.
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
     * Attached to the web view, where ACTION_UP is the click signal when the item has a deeplink
     * or landing URL.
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

            // false lets the web view process the touch as usual.
            return false;
        }
    }

}
