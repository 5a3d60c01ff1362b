/*
 * Full-screen interstitial that renders the AdItem passed as the serializable "aditem" extra,
 * finishing at once if none is given. An item flagged as HTML with non-empty adm is shown in a web
 * view, inline or loaded as a URL. Otherwise the image at iurl is downloaded into a GIF-capable
 * image view. Impressions, clicks, closes and load failures go out as broadcasts whose action is a
 * base action plus "_" and the ad id, alongside tracker requests. Touch listeners record the press
 * position for click trackers, handleClick debounces clicks and closes the activity, and onDestroy
 * releases the web view and the displayed image.
 */
package com.zero.iad.core.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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
import com.zero.iad.core.R;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdBroadcastActions;
import com.zero.iad.core.http.callback.DrawableResponseListener;
import com.zero.iad.core.http.request.DownLoadRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;
import com.zero.iad.core.widget.TAdWebView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class TAdActivity extends Activity {

    /**
     * Read once in onCreate; every broadcast action built later appends its ad id, so each action
     * names this specific ad.
     */
    private AdItem adItem = null;

    private TAdWebView adWebView;
    private GifImageView adImageView;
    private RelativeLayout imageContainer;
    private RelativeLayout webContainer;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN, passed to the click trackers; both stay -1
     * until the first touch.
     */
    private float downX = -1;
    private float downY = -1;

    /**
     * Time of the last accepted click; it is 0 initially, so the first click always passes the
     * 2000 ms check in handleClick.
     */
    private long lastClickTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_ad);

        imageContainer = (RelativeLayout) findViewById(R.id.interstitial_imageview);
        webContainer = (RelativeLayout)findViewById(R.id.interstitial_webview);

        adImageView = (GifImageView) findViewById(R.id.interstitial_img);
        adWebView = (TAdWebView) findViewById(R.id.webview);

        if (getIntent() != null) {
            adItem = (AdItem) getIntent().getSerializableExtra("aditem");
        }
        // Without an item there is nothing to render and no ad id for broadcast actions, so the
        // activity closes before any view setup.
        if (adItem == null) {
            finish();
            return;
        }
        // The image container is hidden exactly when the web branch below is taken, so the two
        // conditions must stay identical.
        imageContainer.setVisibility(adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm()) ? View.GONE : View.VISIBLE);

        if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
            adWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    // Items with a deep link or landing page get their click from
                    // ClickTouchListener on ACTION_UP instead. For other items, the link the
                    // creative tries to open goes to openClickUrl and counts as a click.
                    if (!PlatformUtil.hasDeepLinkOrLanding(adItem)) {
                        if (!TextUtils.isEmpty(url)) {
                            openClickUrl(TAdActivity.this, url);
                        }
                        handleClick(view);
                    }
                    // Returning true keeps the creative in place, so the web view itself never
                    // follows the link.
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Same handling as the String overload, for calls that pass a
                    // WebResourceRequest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!PlatformUtil.hasDeepLinkOrLanding(adItem)) {
                            if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                                openClickUrl(TAdActivity.this, request.getUrl().toString());
                            }
                            handleClick(view);
                        }
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The web container is shown only once the page has finished loading.
                    webContainer.setVisibility(View.VISIBLE);
                }
            });

            if (!adItem.getAdm().startsWith("http://") && !adItem.getAdm().startsWith("https://")) {
                adWebView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
            } else {
                adWebView.loadUrl(adItem.getAdm());
            }
            logDebug("use web to show ad adm is:\n" + adItem.getAdm());
            // Only fill type 1 resizes the web view; any other value keeps the size from the
            // layout.
            switch (adItem.getImg_fill_type()) {
                case 1:
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adWebView.getLayoutParams();
                    lp.width = ScreenUtil.getWinWidth();
                    //当控件加载完成后，getHeight getWidth才会大于0
                    if (adWebView != null && adWebView.getWidth() > 0) {
                        // Keeps the view's current aspect ratio at full window width. For example,
                        // a 1080-wide window and a 540x300 view give 1080*300/540 = 600; integer
                        // division truncates.
                        lp.height = lp.width * adWebView.getHeight() / adWebView.getWidth();
                    }
                    adWebView.setLayoutParams(lp);
                    AdLogger.L().d("TAdActivity", "web WRAP_CONTENT");
                    break;
                default:
            }
            // The web creative counts as shown as soon as loading starts, without waiting for
            // onPageFinished.
            this.reportImpression();
            // ClickTouchListener returns false, so the web view still gets every touch for
            // scrolling and link handling.
            adWebView.setOnTouchListener(new ClickTouchListener());
        } else {
            // If iurl is empty as well, nothing is requested and no failure broadcast is sent.
            if(!TextUtils.isEmpty(adItem.getIurl())) {
                DownLoadRequest downLoadRequest = new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int responseCode, Drawable bitmap, RequestBase request) {
                        // The download can complete after the activity started finishing, and then
                        // the result is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (bitmap == null) {
                            // A null drawable is handled as a failure: an error broadcast goes out
                            // and the activity closes.
                            sendFailBroadcast("bitmap is null");
                            finish();
                        } else {
                            // Fill type 1 sizes the view to window width at the image's aspect
                            // ratio, and 2 fits the image inside the view without enlarging it.
                            // Type 3 sizes like 1 but crops to fill, while other values keep the
                            // layout defaults.
                            switch (adItem.getImg_fill_type()) {
                                case 1:
                                    ViewGroup.LayoutParams lp = adImageView.getLayoutParams();
                                    lp.width = ScreenUtil.getWinWidth();
                                    int width = PlatformUtil.getDrawableWidth(bitmap, 0);
                                    if (width > 0) {
                                        // For example, a 1080 window and a 600x400 image give
                                        // 1080*400/600 = 720 px. A non-positive width leaves the
                                        // height unchanged, avoiding division by zero.
                                        lp.height = lp.width * PlatformUtil.getDrawableHeight(bitmap, 0) / width;
                                    }
                                    AdLogger.L().d("TAdActivity", "WRAP_CONTENT");
                                    adImageView.setLayoutParams(lp);
                                    break;
                                case 2:
                                    adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    AdLogger.L().d("TAdActivity", "CENTER_INSIDE");
                                    break;
                                case 3:
                                    ViewGroup.LayoutParams lpWidth = adImageView.getLayoutParams();
                                    lpWidth.width = ScreenUtil.getWinWidth();
                                    width = PlatformUtil.getDrawableWidth(bitmap, 0);
                                    if (width > 0) {
                                        lpWidth.height = lpWidth.width * PlatformUtil.getDrawableHeight(bitmap, 0) / width;
                                    }
                                    adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    adImageView.setLayoutParams(lpWidth);
                                    AdLogger.L().d("TAdActivity", "CENTER_CROP");
                                    break;
                                default:
                            }
                            adImageView.setImageDrawable(bitmap);
                            // The impression and the touch and click listeners come only after the
                            // image is set, so a failed download reports no impression and takes
                            // no clicks.
                            TAdActivity.this.reportImpression();
                            // DownTouchListener only records the press position; the click itself
                            // is delivered by ClickListener.
                            adImageView.setOnTouchListener(new DownTouchListener());
                            adImageView.setOnClickListener(new ClickListener());
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError error) {
                        // Any download error broadcasts its message as the "reason" extra and
                        // closes the interstitial.
                        sendFailBroadcast(error.getErrorMessage());
                        finish();
                    }
                }).setUrl(adItem.getIurl());
                logDebug("use image to show ad adm is:= " + adItem.getIurl());
                downLoadRequest.netRequestPreExecute();
            }
        }
    }

    private void reportImpression() {
        Intent intent = new Intent();
        // Each call broadcasts the show action for this ad id, even when no impression trackers
        // follow.
        intent.setAction(AdBroadcastActions.interstitialShowAction + "_" + adItem.getAdId());
        sendBroadcast(intent);

        //只有下发了埋点Tracker才进行上报
        if (adItem.getImptrackers() != null) {
            TrackingUtil.sendImpTrackers("", adItem.getImptrackers(), adItem.getCacheNum());
        }
    }

    private void logDebug(String msg) {
        if (msg != null) {
            AdLogger.L().d("TAdActivity", msg);
        }
    }

    private void sendFailBroadcast(String msg) {
        Intent intent = new Intent();
        // Receivers get either the download error message or a fixed text under the "reason"
        // extra.
        intent.setAction(AdBroadcastActions.interstitialErrorAction + "_" + adItem.getAdId());
        intent.putExtra("reason", msg);
        sendBroadcast(intent);
    }

    /**
     * Clicks within 2000 ms of the last accepted one are ignored, e.g. a tap at t=5000 after one
     * accepted at t=4000 does nothing. A view tagged "close" broadcasts ad_clicked=1 without click
     * trackers. Any other view sends click trackers with the recorded touch position and
     * broadcasts ad_clicked=0. Either way the activity is finished if it isn't already, and
     * exceptions are caught and printed rather than thrown.
     */
    private void  handleClick(View view) {
        try {
            AdLogger.L().d("TAdActivity", "asyncAction");
            if (adItem != null) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 2000) {
                    //用Tag来判断是否是关闭按钮的点击事件
                    if (view.getTag() instanceof String && "close".equals(view.getTag())) {
                        sendClickBroadcast(1);
                    } else {
                        if (adItem.getClkUrlsList() != null) {
                            TrackingUtil.sendClickTrackersAt("", adItem.getClkUrlsList(), adItem.getCacheNum(), downX, downY);
                        }
                        AdLogger.L().d("TAdActivity", "sendBroadcast(0);");
                        sendClickBroadcast(0);
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                    lastClickTime = currentClickTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad_clicked extra tells receivers whether this was an ad click (0) or a close (1).
     */
    private void sendClickBroadcast(int ad_clicked) {
        Intent intent = new Intent();
        intent.setAction(AdBroadcastActions.interstitialAdAction + "_" + adItem.getAdId());
        intent.putExtra("ad_clicked", ad_clicked);
        AdLogger.L().d("TAdActivity", "sendBroadcast");
        sendBroadcast(intent);
    }

    public void openClickUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            AdLogger.L().d("TAdActivity", "clk url is:=" + url);
            PlatformUtil.handleClick(context, url, null, false, null);
        }
    }

    /**
     * The tag makes handleClick report a close instead of an ad click. finish is also called here,
     * so the activity closes even when the debounce drops the click.
     */
    public void onClickClose(View view) {
        view.setTag("close");
        handleClick(view);
        finish();
    }

    /**
     * Used on the web view: it records the press position on ACTION_DOWN and, for items with a
     * deep link or landing page, treats ACTION_UP as the click. Returning false leaves the event
     * to the web view.
     */
    protected class ClickTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (PlatformUtil.hasDeepLinkOrLanding(adItem)) {
                        handleClick(view);
                    }
                    break;
                default:
            }
            return false;
        }
    }

    protected class DownTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                default:
            }
            return false;
        }
    }

    protected class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when the activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // The web view is stopped and removed from its parent before it is destroyed.
        if (adWebView != null) {
            adWebView.stopLoading();
            ViewGroup parent = (ViewGroup) adWebView.getParent();
            if (parent != null) {
                parent.removeView(adWebView);
            }
            adWebView.destroy();
        }
        super.onDestroy();
        // Runs after super.onDestroy to free the displayed image: a plain bitmap is recycled
        // unless already recycled, and a GIF drawable is recycled. In both cases the view's
        // drawable is cleared so it no longer points at the freed image.
        if(adImageView != null && adImageView.getDrawable() != null){
            if (adImageView.getDrawable() instanceof BitmapDrawable){
                BitmapDrawable drawable = (BitmapDrawable) adImageView.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                adImageView.setImageDrawable(null);
            }else if (adImageView.getDrawable() instanceof GifDrawable){
                GifDrawable drawable =(GifDrawable) adImageView.getDrawable();
                drawable.recycle();
                adImageView.setImageDrawable(null);
            }
        }
    }
}
