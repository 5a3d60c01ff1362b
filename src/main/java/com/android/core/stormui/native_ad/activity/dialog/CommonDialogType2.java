/*
 * Shows the ad held in AdDataHolder as a full-screen dialog-style activity using the type 2 card,
 * which has a cancel button and both a square and a round icon view. onCreate checks that the
 * holder has an ad, info and callback and that the intent's ad id matches them. It then fills the
 * card, picks one icon view from the style, binds the views to the TAdNativeClean container and
 * registers them with the ad. A full setup registers a close receiver and calls onIntercept, which
 * onDestroy undoes with unregisterReceiver and onInterceptCancel. A failed check finishes the
 * activity at once; the back key is ignored.
 */
package com.android.core.stormui.native_ad.activity.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
 * Inherits adTagView1 to adTagView5 and showAdTag from AdTagActivity; this class only assigns
 * those views from the type 2 card.
 */
public class CommonDialogType2 extends AdTagActivity  implements View.OnClickListener{

    /**
     * Assigned only at the end of a full setup, so a non-null value in onDestroy means the
     * receiver is registered and onIntercept has run.
     */
    private BroadcastReceiver closeReceiver;
    /**
     * Callback from AdDataHolder, kept so onDestroy can call onInterceptCancel.
     */
    private InterceptListener adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_activity_main);
        // API 21 and up lays the content out behind a transparent status bar; API 19 and 20 add
        // only the translucent-status flag; older versions keep the default window.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (getIntent() != null) {
            TAdNative nativeAd = AdDataHolder.getInstance().getNativeAd();
            TAdNativeInfo nativeInfo = AdDataHolder.getInstance().getAdInfo();
            adController = AdDataHolder.getInstance().getCallback();
            // If the holder lacks the ad, its info or the callback, nothing is drawn and the
            // finish() at the end of onCreate runs.
            if (nativeAd != null && nativeInfo != null && adController != null) {
                // The sender must store nativeAd.hashCode() + nativeInfo.hashCode() under
                // zero_ad_id; hash codes 7 and 3 need an extra of 10. The int sum wraps on
                // overflow, and a missing extra reads as -1, which the check rejects.
                int id = getIntent().getIntExtra("zero_ad_id", -1);
                String source = getIntent().getStringExtra("zero_type");
                // The intent must belong to the ad currently held in AdDataHolder
                if (id != -1 && id == nativeAd.hashCode() + nativeInfo.hashCode()) {
                    // Without a style extra a default AdStyle is used, so the style getters below
                    // still have an object to read.
                    AdStyle adStyle = (AdStyle) getIntent().getSerializableExtra("zero_ad_style");
                    if (adStyle == null) {
                        adStyle = new AdStyle();
                    }

                    // Drawables prepared before this activity starts; a null one hides the
                    // matching view further down.
                    Drawable iconDrawable = AdDataHolder.getInstance().getIconDrawable();
                    Drawable imageDrawable = AdDataHolder.getInstance().getBannerDrawable();

                    TAdNativeClean mainNativeView = findViewById(R.id.common_wind_main_tc);

                    // Inflated with the container as parent for layout params but not attached;
                    // addNativeAdView attaches it later.
                    FrameLayout realLayout = (FrameLayout) (LayoutInflater.from(this).inflate(R.layout.common_dialog_type2_real_layout, mainNativeView, false));
                    TextView headline = realLayout.findViewById(R.id.common_dialog_type2_title);
                    TextView description = realLayout.findViewById(R.id.common_dialog_type2_des);

                    GifImageView squareIcon = realLayout.findViewById(R.id.common_dialog_type2_icon);
                    CircleImageView roundIcon = realLayout.findViewById(R.id.common_dialog_type2_corner_icon);

                    GifImageView image = realLayout.findViewById(R.id.common_dialog_type2_image);
                    TextView callButton = realLayout.findViewById(R.id.common_dialog_type2_click);
                    TextView cancelBtn = realLayout.findViewById(R.id.common_dialog_type2_cancel);
                    ImageView imageGo = realLayout.findViewById(R.id.common_dialog_type2_go);

                    FrameLayout contentView = realLayout.findViewById(R.id.common_dialog_type2_content_view);

                    // These inherited fields must be filled before showAdTag runs in the 8012
                    // branch.
                    adTagView1 = realLayout.findViewById(R.id.common_dialog_type2_AD_1);
                    adTagView2 = realLayout.findViewById(R.id.common_dialog_type2_AD_2);
                    adTagView3 = realLayout.findViewById(R.id.common_dialog_type2_AD_3);
                    adTagView4 = realLayout.findViewById(R.id.common_dialog_type2_AD_4);
                    adTagView5 = realLayout.findViewById(R.id.common_dialog_type2_AD_5);

                    // AdViewStyler sets the banner's visibility from source and info; that
                    // visibility decides later whether the banner drawable is bound.
                    AdViewStyler.setImageVisibility(source, nativeInfo, image);
                    headline.setText(nativeInfo.getTitle());
                    description.setText(nativeInfo.getDescription());

                    // Source 9012 shows the arrow icon if the style enables it, 8012 shows the ad
                    // tag, and other sources change neither.
                    switch (source) {
                        case "9012":
                            if (adStyle.isArrowIconShow()) {
                                imageGo.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "8012":
                            showAdTag(adStyle);
                            break;
                    }

                    // A non-empty call-to-action from the ad overrides the style's forward text
                    // before the buttons are styled.
                    if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
                        adStyle.setForwardBtnText(nativeInfo.getAdCallToAction());
                    }

                    // Both buttons are styled from adStyle, whose forward text may already hold
                    // the ad's call-to-action from the step above.
                    AdViewStyler.applyForwardButton(callButton, adStyle);
                    AdViewStyler.applyCancelButton(cancelBtn, adStyle);

                    // At most one icon view is made visible: the round one for icon type "2", the
                    // square one for any other type, and neither when AdViewStyler finds no icon
                    // in the info.
                    if (AdViewStyler.hasIcon(nativeInfo)) {
                        if (adStyle.getIconType().equals("2")) {
                            roundIcon.setVisibility(View.VISIBLE);
                        } else {
                            squareIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    // Only board form "1" applies the dialog background drawable; other values
                    // keep the layout's background.
                    if (adStyle.getBoardForm().equals("1")) {
                        realLayout.setBackgroundResource(R.drawable.commdialog_parent_bg);
                    }

                    CS.Log().d("CommonDialogType2","boardForm:=" + adStyle.getBoardForm());
                    CS.Log().d("CommonDialogType2","Adstyle:=" + adStyle.toString());
                    // The card is attached before its headline, body, icon, image and
                    // call-to-action views are bound to the container.
                    mainNativeView.addNativeAdView(realLayout, nativeInfo);
                    mainNativeView.setHeadlineView(headline);
                    mainNativeView.setBodyView(description);

                    // Example: icon type "2" with no holder icon drawable skips the square check,
                    // since that view was never shown, and hides the round icon below, so no icon
                    // view is bound.
                    if (squareIcon.getVisibility() == View.VISIBLE) {
                        if (iconDrawable != null) {
                            squareIcon.setImageDrawable(iconDrawable);
                            mainNativeView.setIconView(squareIcon);
                        } else {
                            squareIcon.setVisibility(View.GONE);
                        }
                    }
                    if (roundIcon.getVisibility() == View.VISIBLE) {
                        if (iconDrawable != null) {
                            roundIcon.setImageDrawable(iconDrawable);
                            mainNativeView.setIconView(roundIcon);
                        } else {
                            roundIcon.setVisibility(View.GONE);
                        }
                    }
                    // contentView, the frame around the banner, appears only when the banner is
                    // visible and a banner drawable exists.
                    if (image.getVisibility() == View.VISIBLE) {
                        if (imageDrawable != null) {
                            image.setImageDrawable(imageDrawable);
                            mainNativeView.setImageView(image);
                            contentView.setVisibility(View.VISIBLE);
                        } else {
                            image.setVisibility(View.GONE);
                        }
                    }

                    mainNativeView.setCallToActionView(callButton);
                    mainNativeView.setVisibility(View.VISIBLE);

                    // The views in this list, including the whole card, are handed to
                    // registerViews with the container and info.
                    List<View> assets = new ArrayList<>();
                    assets.add(headline);
                    assets.add(squareIcon);
                    assets.add(image);
                    assets.add(imageGo);
                    assets.add(callButton);
                    assets.add(description);
                    assets.add(realLayout);

                    if (nativeAd != null)
                        nativeAd.registerViews(mainNativeView, assets, nativeInfo);

                    // The cancel button is the only view this class gives a click listener.
                    cancelBtn.setOnClickListener(this);
                    // Registering the receiver and calling onIntercept last means both happen only
                    // after the whole setup succeeded.
                    registerCloseReceiver();
                    adController.onIntercept();

                    CS.Log().d("CommonDialogType2","initView finished");
                    return;
                }
            }
        }
        // Reached on any failed check: no intent, missing holder data or a mismatched id.
        finish();
    }

    /**
     * Left empty, so the back key does nothing; the dialog ends only through the cancel button or
     * the close broadcast.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Listens for the common_type2_ad_show_activity_close action so other code can close this
     * dialog by broadcast.
     */
    private void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("common_type2_ad_show_activity_close");
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeDialog();
            }
        };
        registerReceiver(closeReceiver, intentFilter);
    }

    /**
     * Because closeReceiver is set only by a full setup, onInterceptCancel runs only when
     * onIntercept ran, and an early-finished activity reports nothing. Exceptions are caught so
     * super.onDestroy always follows.
     */
    @Override
    protected void onDestroy() {
        try {
            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }
            if (adController != null && closeReceiver != null) {
                adController.onInterceptCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The isFinishing guard keeps a click and a broadcast arriving together from finishing twice;
     * the zero transition drops the exit animation.
     */
    private void closeDialog() {
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Only the cancel button uses this listener, so any click here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        closeDialog();
    }

}
