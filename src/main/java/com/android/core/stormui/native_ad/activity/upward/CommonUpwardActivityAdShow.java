/*
 * Full-screen ad activity that builds one of several card variants from the native ad held in
 * AdDataHolder. The variant is picked by a type code in the intent and shaped by an AdStyle also
 * passed in the intent. onCreate validates the holder's ad, info and callback and the intent's id,
 * then sets the text and chooses which close views, buttons, arrow, image, tag and icon to show.
 * It then binds the holder's drawables, picks a call-to-action view and registers the click views
 * with the ad. A broadcast receiver allows closing from outside, and the InterceptListener gets
 * onIntercept after setup and onInterceptCancel on destroy. Back presses are ignored.
 */
package com.android.core.stormui.native_ad.activity.upward;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.core.stormui.R;
import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.native_ad.activity.AdDataHolder;
import com.android.core.stormui.utils.AdViewStyler;
import com.android.core.stormui.widget.CircleImageView;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CommonUpwardActivityAdShow extends Activity implements View.OnClickListener {
    /**
     * Assigned only after a full setup. onDestroy keys both the unregistering and the cancel
     * callback on it.
     */
    private BroadcastReceiver closeReceiver;
    /**
     * Callback from AdDataHolder, notified after setup and again on destroy.
     */
    private InterceptListener adShowController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_upward_activity_main);
        // Raw window flag values are applied by API level. Level 21 and up clears one flag, adds
        // another, sets the system UI visibility and sets the status bar color to 0. Levels 19 and
        // 20 only OR a flag into the window attributes.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 21) {
            Window window = this.getWindow();
            window.clearFlags(67108864);
            window.addFlags(-2147483648);
            window.getDecorView().setSystemUiVisibility(1280);
            window.setStatusBarColor(0);
        } else if (sdkVersion >= 19) {
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            attributes.flags |= 67108864;
        }

        // A null intent finishes at once, and so does every failed check below. None of those
        // paths reaches registerCloseReceiver, so onDestroy skips the cancel callback for them.
        if (this.getIntent() == null) {
            this.finish();
        } else {
            TAdNative nativeAd = AdDataHolder.getInstance().getNativeAd();
            TAdNativeInfo nativeAdInfo = AdDataHolder.getInstance().getAdInfo();
            adShowController = AdDataHolder.getInstance().getCallback();
            if (nativeAd != null && nativeAdInfo != null && adShowController != null) {
                // A missing id yields -1 and fails. Otherwise the id must equal the sum of the
                // held ad's and info's hash codes, so an intent that does not match the held ad is
                // rejected.
                int adId = this.getIntent().getIntExtra("zero_ad_id", -1);
                String adType = this.getIntent().getStringExtra("zero_type");
                // The id extra must match the ad currently held by AdDataHolder
                if (adId != -1 && adId == nativeAd.hashCode() + nativeAdInfo.hashCode()) {
                    // A missing style falls back to a fresh AdStyle, so the style getters below
                    // always run on an object.
                    AdStyle adStyle = (AdStyle) this.getIntent().getSerializableExtra("zero_ad_style");
                    if (adStyle == null) {
                        adStyle = new AdStyle();
                    }

                    Drawable iconDrawable = AdDataHolder.getInstance().getIconDrawable();
                    Drawable bannerDrawable = AdDataHolder.getInstance().getBannerDrawable();
                    TAdNativeClean win = (TAdNativeClean) this.findViewById(R.id.common_downward_win);
                    FrameLayout adView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.common_upward_real_layout, win, false);
                    ImageView imageClose = adView.findViewById(R.id.common_upward_image_close);
                    ImageView close = adView.findViewById(R.id.common_upward_close);
                    TextView nopeButton = adView.findViewById(R.id.common_upward_nope);
                    TextView forwardButton = adView.findViewById(R.id.common_upward_click);
                    TextView adTitle = adView.findViewById(R.id.common_upward_title);
                    TextView adDescription = adView.findViewById(R.id.common_upward_des);
                    GifImageView adIcon = adView.findViewById(R.id.common_upward_icon);
                    CircleImageView cornerIcon = adView.findViewById(R.id.common_upward_corner_icon);
                    GifImageView adImage = adView.findViewById(R.id.common_upward_image);
                    ImageView goArrow = adView.findViewById(R.id.common_upward_go);
                    TextView adTag1 = adView.findViewById(R.id.common_upward_AD_1);
                    TextView adTag2 = adView.findViewById(R.id.common_upward_AD_2);
                    TextView adTag3 = adView.findViewById(R.id.common_upward_AD_3);
                    TextView adTag4 = adView.findViewById(R.id.common_upward_AD_4);
                    TextView adTag5 = adView.findViewById(R.id.common_upward_AD_5);
                    LinearLayout buttonLayout = adView.findViewById(R.id.common_upward_button_ll);

                    // Title and description are set for every type, before the variant switch.
                    adTitle.setText(nativeAdInfo.getTitle());
                    adDescription.setText(nativeAdInfo.getDescription());
                    // adType must be non-null here, since a string switch on null throws. Unlisted
                    // codes reach the default branch, which only checks the arrow flag.
                    switch (adType) {
                        // The codes pair up. x001 shows the close view, x002 the Nope and Go
                        // button row, x003 the image with its own close view, and x004 the buttons
                        // plus the image. All 9xxx variants check the arrow flag, while 8002 and
                        // 8004 never show the arrow.
                        case "9001":// no action + go to view
                            close.setVisibility(View.VISIBLE);

                            if (adStyle.isArrowIconShow()) {
                                goArrow.setVisibility(View.VISIBLE);
                            }
                            // Board form "1" swaps in an alternative background drawable; any
                            // other value keeps the layout's background. The same check repeats
                            // for 9002, 8001 and 8002.
                            if (adStyle.getBoardForm().equals("1")) {
                                adView.setBackgroundResource(R.drawable.commupward_parent_bg);
                            }
                            CS.Log().d("CommonUpwardActivityAdShow", "boardForm:=" + adStyle.getBoardForm());

                            break;
                        case "9002"://action + go to view
                            buttonLayout.setVisibility(View.VISIBLE);
                            // A non-empty call-to-action text from the ad overwrites the style's
                            // forward text before applyForwardButton reads the style, so this must
                            // stay ahead of the styling calls.
                            if (!TextUtils.isEmpty(nativeAdInfo.getAdCallToAction())) {
                                adStyle.setForwardBtnText(nativeAdInfo.getAdCallToAction());
                            }
                            AdViewStyler.applyForwardButton(forwardButton, adStyle);
                            AdViewStyler.applyCancelButton(nopeButton, adStyle);
                            if (adStyle.isArrowIconShow()) {
                                goArrow.setVisibility(View.VISIBLE);
                            }
                            if (adStyle.getBoardForm().equals("1")) {
                                adView.setBackgroundResource(R.drawable.commupward_parent_bg);
                            }
                            CS.Log().d("CommonUpwardActivityAdShow", "boardForm:=" + adStyle.getBoardForm());
                            break;
                        case "9003": // no action go + gif
                            if (adStyle.isArrowIconShow()) {
                                goArrow.setVisibility(View.VISIBLE);
                            }
                            // setImageVisibility decides from the type and ad info whether the
                            // image shows. The image close view is made visible only if the image
                            // is visible right after that call.
                            AdViewStyler.setImageVisibility(adType,nativeAdInfo,adImage);
                            if (adImage.getVisibility() == View.VISIBLE) {
                                imageClose.setVisibility(View.VISIBLE);
                            }

                            break;
                        case "9004":// Nope + Go + gif
                            AdViewStyler.setImageVisibility(adType,nativeAdInfo,adImage);
                            if (adImage.getVisibility() == View.VISIBLE) {
                                imageClose.setVisibility(View.VISIBLE);
                            }
                            buttonLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(nativeAdInfo.getAdCallToAction())) {
                                adStyle.setForwardBtnText(nativeAdInfo.getAdCallToAction());
                            }
                            AdViewStyler.applyForwardButton(forwardButton, adStyle);
                            AdViewStyler.applyCancelButton(nopeButton, adStyle);
                            if (adStyle.isArrowIconShow()) {
                                goArrow.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "8001"://no action
                            close.setVisibility(View.VISIBLE);

                            if (adStyle.isArrowIconShow()) {
                                goArrow.setVisibility(View.VISIBLE);
                            }
                            if (adStyle.getBoardForm().equals("1")) {
                                adView.setBackgroundResource(R.drawable.commupward_parent_bg);
                            }
                            CS.Log().d("CommonUpwardActivityAdShow", "boardForm:=" + adStyle.getBoardForm());
                            break;
                        case "8002"://action
                            buttonLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(nativeAdInfo.getAdCallToAction())) {
                                adStyle.setForwardBtnText(nativeAdInfo.getAdCallToAction());
                            }
                            AdViewStyler.applyForwardButton(forwardButton, adStyle);
                            AdViewStyler.applyCancelButton(nopeButton, adStyle);
                            if (adStyle.getBoardForm().equals("1")) {
                                adView.setBackgroundResource(R.drawable.commupward_parent_bg);
                            }
                            CS.Log().d("CommonUpwardActivityAdShow", "boardForm:=" + adStyle.getBoardForm());
                            break;
                        case "8003":// no action + gif

                            if (adStyle.isArrowIconShow()) {
                                goArrow.setVisibility(View.VISIBLE);
                            }
                            AdViewStyler.setImageVisibility(adType,nativeAdInfo,adImage);
                            if (adImage.getVisibility() == View.VISIBLE) {
                                imageClose.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "8004":// action + gif
                            buttonLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(nativeAdInfo.getAdCallToAction())) {
                                adStyle.setForwardBtnText(nativeAdInfo.getAdCallToAction());
                            }
                            AdViewStyler.applyForwardButton(forwardButton, adStyle);
                            AdViewStyler.applyCancelButton(nopeButton, adStyle);
                            AdViewStyler.setImageVisibility(adType,nativeAdInfo,adImage);
                            if (adImage.getVisibility() == View.VISIBLE) {
                                imageClose.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            if (adStyle.isArrowIconShow()) {
                                goArrow.setVisibility(View.VISIBLE);
                            }
                            break;
                    }

                    // Tags appear only for 8xxx types. Position "5" shows tag 5 only if the image
                    // is visible at this point, and the banner check further down may still hide
                    // that image. Unknown positions use tag 2.
                    switch (adType) {
                        case "8001":
                        case "8002":
                        case "8003":
                        case "8004":
                            switch (adStyle.getAdTagPosition()) {
                                case "1":
                                    adTag1.setVisibility(View.VISIBLE);
                                    AdViewStyler.applyTagBackground(adTag1, adStyle);
                                    break;
                                case "2":
                                    adTag2.setVisibility(View.VISIBLE);
                                    AdViewStyler.applyTagBackground(adTag2, adStyle);
                                    break;
                                case "3":
                                    adTag3.setVisibility(View.VISIBLE);
                                    AdViewStyler.applyTagBackground(adTag3, adStyle);
                                    break;
                                case "4":
                                    adTag4.setVisibility(View.VISIBLE);
                                    AdViewStyler.applyTagBackground(adTag4, adStyle);
                                    break;
                                case "5":
                                    if (adImage.getVisibility() == View.VISIBLE) {
                                        adTag5.setVisibility(View.VISIBLE);
                                        AdViewStyler.applyTagBackground(adTag5, adStyle);

                                    }
                                    break;
                                default:
                                    adTag2.setVisibility(View.VISIBLE);
                                    AdViewStyler.applyTagBackground(adTag2, adStyle);
                                    break;
                            }
                            break;
                    }


                    // When the ad info has an icon, icon type "2" shows the round corner icon and
                    // any other type shows the regular icon, never both.
                    if (AdViewStyler.hasIcon(nativeAdInfo)) {
                        if (adStyle.getIconType().equals("2")) {
                            cornerIcon.setVisibility(View.VISIBLE);
                        } else {
                            adIcon.setVisibility(View.VISIBLE);
                        }

                    }
                    CS.Log().d("CommonUpwardActivityAdShow", "Adstyle:=" + adStyle.toString());
                    win.addNativeAdView(adView, nativeAdInfo);
                    win.setHeadlineView(adTitle);
                    win.setBodyView(adDescription);

                    // Each visible icon or image view is bound to the holder's drawable and handed
                    // to the container. If the drawable is missing the view is hidden instead.
                    // Both icon views share the same icon drawable.
                    if (adIcon.getVisibility() == View.VISIBLE) {
                        if (iconDrawable != null) {
                            adIcon.setImageDrawable(iconDrawable);
                            win.setIconView(adIcon);
                        } else {
                            adIcon.setVisibility(View.GONE);
                        }
                    }

                    if (cornerIcon.getVisibility() == View.VISIBLE) {
                        if (iconDrawable != null) {
                            cornerIcon.setImageDrawable(iconDrawable);
                            win.setIconView(cornerIcon);
                        } else {
                            cornerIcon.setVisibility(View.GONE);
                        }
                    }

                    if (adImage.getVisibility() == View.VISIBLE) {
                        if (bannerDrawable != null) {
                            adImage.setImageDrawable(bannerDrawable);
                            win.setImageView(adImage);
                        } else {
                            adImage.setVisibility(View.GONE);
                        }
                    }
                    // The call-to-action view is set only when one of the forward button row and
                    // the arrow is VISIBLE and the other is GONE. For example, 9002 with the arrow
                    // flag on shows both, so no call-to-action view is set.
                    if (buttonLayout.getVisibility() == View.VISIBLE && goArrow.getVisibility() == View.GONE) {
                        win.setCallToActionView(forwardButton);
                    } else if (goArrow.getVisibility() == View.VISIBLE && buttonLayout.getVisibility() == View.GONE) {
                        win.setCallToActionView(goArrow);
                    }
                    win.setVisibility(View.VISIBLE);

                    // Icon and image views are added even when hidden. The forward button is added
                    // only when the button row is visible.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(adTitle);
                    clickViews.add(adIcon);
                    clickViews.add(cornerIcon);
                    clickViews.add(adImage);
                    if (buttonLayout.getVisibility() == View.VISIBLE) {
                        clickViews.add(forwardButton);
                    }
                    clickViews.add(adDescription);
                    clickViews.add(adView);
                    if (nativeAd != null) {
                        nativeAd.registerViews(win, clickViews, nativeAdInfo);
                    }

                    // Close, image close and Nope all route to onClick, which finishes. Nope is
                    // wired only when the button row is visible (value 0).
                    close.setOnClickListener(this);
                    imageClose.setOnClickListener(this);
                    if (buttonLayout.getVisibility() == 0) {
                        nopeButton.setOnClickListener(this);
                    }

                    CS.Log().d("CommonUpwardActivityAdShow", "initView finished");
                    // The receiver is registered just before onIntercept. Since onDestroy cancels
                    // only when the receiver exists, only a completed setup ever receives
                    // onInterceptCancel.
                    this.registerCloseReceiver();
                    adShowController.onIntercept();
                    CS.Log().d("CommonUpwardActivityAdShow", "initView finished");
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }

        }
    }

    /**
     * Left empty so the back key cannot dismiss the ad.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Any broadcast with this action finishes the activity unless it is already finishing.
     */
    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("common_upward_ad_show_activity_close");
        this.closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!CommonUpwardActivityAdShow.this.isFinishing()) {
                    CommonUpwardActivityAdShow.this.finish();
                }

            }
        };
        this.registerReceiver(this.closeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, then sends the cancel callback, but only for an activity whose setup
        // created the receiver.
        if (this.closeReceiver != null) {
            this.unregisterReceiver(this.closeReceiver);
        }
        if (adShowController != null && closeReceiver != null) {
            adShowController.onInterceptCancel();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        this.finish();
    }
}
