/*
 * Shows a full-screen native ad built from the objects held in the AdDataHolder singleton, but
 * only when the intent's "zero_ad_id" equals the sum of the held ad's and info's hash codes.
 * onCreate inflates a card, styles it from an AdStyle passed in the intent, hands its views to the
 * TAdNativeClean container and registers the clickable views with the ad. It then registers a
 * close receiver and calls onIntercept on the held callback. The cancel button or the
 * "common_type4_ad_show_activity_close" broadcast finishes the activity. onDestroy unregisters the
 * receiver and calls onInterceptCancel only when setup got that far.
 */
package com.android.core.stormui.native_ad.activity.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

/**
 * Full-screen native-ad dialog. It only renders the ad that AdDataHolder currently holds, and
 * only when the launching intent carries the matching key. Otherwise it finishes at once.
 */
public class CommonDialogType4 extends AdTagActivity implements View.OnClickListener {

    /**
     * Non-null only after onCreate has fully built the ad, so onDestroy uses it as the "setup
     * finished" flag for both unregistering and onInterceptCancel.
     */
    private BroadcastReceiver closeReceiver;
    /**
     * Assigned before the key check, so it can be non-null even when the activity finishes early;
     * onDestroy therefore also checks closeReceiver.
     */
    private InterceptListener adShowController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_activity_main);
        // From Lollipop on, content is laid out under a transparent status bar; on KitKat only the
        // translucent-status flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //去除半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();

            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // The ad objects come from the AdDataHolder singleton, not from the intent. All three
        // must be set, or the activity closes.
        if (getIntent() != null) {
            TAdNative tAdNative = AdDataHolder.getInstance().getNativeAd();
            TAdNativeInfo nativeInfo = AdDataHolder.getInstance().getAdInfo();
            adShowController = AdDataHolder.getInstance().getCallback();
            if (tAdNative != null && nativeInfo != null && adShowController != null) {

                // The default of -1 means "no extra" and is always rejected. The key ties this
                // launch to the ad now held: hash codes 100 and 23 require an extra of 123, and a
                // stale intent for an earlier ad fails. The int sum can overflow and wrap, so the
                // sender must compute it the same way.
                int adKey = getIntent().getIntExtra("zero_ad_id", -1);
                // Must be non-null, because the String switch below throws NullPointerException on
                // null.
                String type = getIntent().getStringExtra("zero_type");
                if (adKey != -1 && adKey == tAdNative.hashCode() + nativeInfo.hashCode()) {

                    // A missing style falls back to a default AdStyle, which the later getters
                    // then read.
                    AdStyle adStyle = (AdStyle) getIntent().getSerializableExtra("zero_ad_style");
                    if (adStyle == null) {
                        adStyle = new AdStyle();
                    }
                    Drawable iconDrawable = AdDataHolder.getInstance().getIconDrawable();
                    Drawable imageDrawable = AdDataHolder.getInstance().getBannerDrawable();

                    TAdNativeClean mWindNativeLayout = findViewById(R.id.common_wind_main_tc);
                    //layout
                    FrameLayout mLayout = (FrameLayout) LayoutInflater.from(CommonDialogType4.this).inflate(R.layout.common_dialog_type4_real_layout, mWindNativeLayout, false);
                    TextView mTitle = (TextView) mLayout.findViewById(R.id.common_dialog_type4_title);
                    TextView mDescription = (TextView) mLayout.findViewById(R.id.common_dialog_type4_des);
                    GifImageView mIcon = (GifImageView) mLayout.findViewById(R.id.common_dialog_type4_icon);
                    CircleImageView mCornerIcon = (CircleImageView) mLayout.findViewById(R.id.common_dialog_type4_corner_icon);
                    GifImageView mImage = (GifImageView) mLayout.findViewById(R.id.common_dialog_type4_image);
                    TextView mClick = (TextView) mLayout.findViewById(R.id.common_dialog_type4_click);
                    TextView mCancel = mLayout.findViewById(R.id.common_dialog_type4_cancel);
                    ImageView mGo = mLayout.findViewById(R.id.common_dialog_type4_go);
                    FrameLayout content = mLayout.findViewById(R.id.common_dialog_type4_content_view);
                    // These inherited tag fields must be assigned before showAdTag runs in the
                    // "8014" case, because that method reads them.
                    adTagView2 = mLayout.findViewById(R.id.common_dialog_type4_AD_2);
                    adTagView3 = (TextView) mLayout.findViewById(R.id.common_dialog_type4_AD_3);
                    adTagView4 = (TextView) mLayout.findViewById(R.id.common_dialog_type4_AD_4);
                    adTagView5 = (TextView) mLayout.findViewById(R.id.common_dialog_type4_AD_5);
                    AdViewStyler.setImageVisibility(type, nativeInfo, mImage);
                    mTitle.setText(nativeInfo.getTitle());
                    mDescription.setText(nativeInfo.getDescription());
                    // "9014" shows the arrow only if the style enables it, and "8014" shows the ad
                    // tag. Any other type leaves both as the layout defines them.
                    switch (type) {
                        case "9014":
                            if (adStyle.isArrowIconShow()) {
                                mGo.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "8014":
                            showAdTag(adStyle);
                            break;
                    }
                    // The ad's own call-to-action text overrides the style's button text. This has
                    // to happen before applyForwardButton, which reads it.
                    if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
                        adStyle.setForwardBtnText(nativeInfo.getAdCallToAction());
                    }
                    AdViewStyler.applyForwardButton(mClick, adStyle);
                    AdViewStyler.applyCancelButton(mCancel, adStyle);
                    // Icon type "2" selects the round corner icon and any other value selects the
                    // GIF icon, so at most one of them becomes visible here.
                    if (AdViewStyler.hasIcon(nativeInfo)) {
                        if (adStyle.getIconType().equals("2")) {
                            mCornerIcon.setVisibility(View.VISIBLE);
                        } else {
                            mIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    // Board form "1" swaps in the framed background; any other value keeps the
                    // layout's own background.
                    if (adStyle.getBoardForm().equals("1")) {
                        mLayout.setBackgroundResource(R.drawable.commdialog_parent_bg);
                    }
                    CS.Log().d("CommonDialogType4", "boardForm:=" + adStyle.getBoardForm());
                    CS.Log().d("CommonDialogType4", "Adstyle:=" + adStyle.toString());

                    mWindNativeLayout.addNativeAdView(mLayout, nativeInfo);
                    mWindNativeLayout.setHeadlineView(mTitle);
                    mWindNativeLayout.setBodyView(mDescription);

                    // Visibility set above only marks a slot as wanted. The slot is handed to the
                    // container only if the holder has a drawable; otherwise it is hidden, so an
                    // unloaded icon collapses instead of showing empty.
                    if (mIcon.getVisibility() == View.VISIBLE) {
                        if (iconDrawable != null) {
                            mIcon.setImageDrawable(iconDrawable);
                            mWindNativeLayout.setIconView(mIcon);
                        } else {
                            mIcon.setVisibility(View.GONE);
                        }
                    }
                    if (mCornerIcon.getVisibility() == View.VISIBLE) {
                        if (iconDrawable != null) {
                            mCornerIcon.setImageDrawable(iconDrawable);
                            mWindNativeLayout.setIconView(mCornerIcon);
                        } else {
                            mCornerIcon.setVisibility(View.GONE);
                        }
                    }

                    if (mImage.getVisibility() == View.VISIBLE) {
                        if (imageDrawable != null) {
                            mImage.setImageDrawable(imageDrawable);
                            mWindNativeLayout.setImageView(mImage);
                            // The content frame is shown only when the banner image is actually
                            // displayed.
                            content.setVisibility(View.VISIBLE);
                        } else {
                            mImage.setVisibility(View.GONE);
                        }
                    }

                    mWindNativeLayout.setCallToActionView(mClick);
                    mWindNativeLayout.setVisibility(View.VISIBLE);

                    // Hidden views stay in the list, and mLayout makes the whole card clickable.
                    // mCancel is left out, so its tap closes the dialog instead of counting as an
                    // ad click.
                    List<View> clickViews = new ArrayList<View>();
                    clickViews.add(mTitle);
                    clickViews.add(mIcon);
                    clickViews.add(mImage);
                    clickViews.add(mGo);
                    clickViews.add(mClick);
                    clickViews.add(mDescription);
                    clickViews.add(mLayout);
                    //需要绑定给广告视图
                    if (tAdNative != null) {
                        tAdNative.registerViews(mWindNativeLayout, clickViews, nativeInfo);
                    }

                    // mCancel is the only view wired to onClick.
                    mCancel.setOnClickListener(this);

                    // Setting closeReceiver here is what lets onDestroy pair onInterceptCancel
                    // with the onIntercept call that follows.
                    registerCloseReceiver();

                    adShowController.onIntercept();
                    CS.Log().d("CommonDialogType4", "initView finished");
                    // Returning skips the finish below, which every failed check falls through to.
                    return;
                }
            }
        }
        finish();
    }

    /**
     * The empty override swallows back presses, so only the cancel button or the close broadcast
     * ends the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        // The sender must broadcast exactly this action for the dialog to close remotely.
        filter.addAction("common_type4_ad_show_activity_close");
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeActivity();
            }
        };
        registerReceiver(closeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The try keeps an unregister failure from skipping super.onDestroy, which the platform
        // requires.
        try {
            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }
            // Requiring closeReceiver means an early finish never reports a cancel without an
            // earlier onIntercept.
            if (adShowController != null && closeReceiver != null) {
                adShowController.onInterceptCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void closeActivity() {
        // The isFinishing guard keeps a cancel tap and a broadcast arriving together from
        // finishing twice. Passing (0, 0) removes the exit animation.
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        closeActivity();
    }
}
