package com.android.core.stormui.native_ad.activity.dialog;

import android.app.Activity;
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
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.native_ad.activity.AdDataHolder;
import com.android.core.stormui.utils.AdTypeIds;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Activity form of the xender_type2 dialog (type 1201): icon, optional large image, title,
 * description and a button, bound as Xender2DialogAdView binds them. The ad comes from
 * AdDataHolder.
 */
public class Xender2DialogActivityAdShow extends Activity implements View.OnClickListener {

    private BroadcastReceiver closeReceiver;
    private InterceptListener adShowController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xender_type2_activity_main);
        // On Lollipop and later the content is laid out under a transparent status bar. On KitKat
        // the translucent-status flag is used instead.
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

            TAdNative tAdNative =  AdDataHolder.getInstance().getNativeAd();
            TAdNativeInfo nativeInfo =  AdDataHolder.getInstance().getAdInfo();
            adShowController =  AdDataHolder.getInstance().getCallback();
            if (tAdNative != null && nativeInfo != null && adShowController != null) {

                int adKey = getIntent().getIntExtra("zero_ad_id", -1);
                String type = getIntent().getStringExtra("zero_type");
                // The key is the int sum of the two hash codes, e.g. 100 and 23 give 123. It only
                // matches while the holder still has the ad this intent was built for. A missing
                // extra reads as -1 and is rejected.
                if (adKey != -1 && adKey == tAdNative.hashCode() + nativeInfo.hashCode()) {
                    Drawable iconDrawable = AdDataHolder.getInstance().getIconDrawable();
                    Drawable imageDrawable = AdDataHolder.getInstance().getBannerDrawable();

                    TAdNativeClean mWindNativeLayout = findViewById(R.id.xender_type2_wn_native_layout);
                    //layout
                    FrameLayout mLayout = (FrameLayout) LayoutInflater.from(Xender2DialogActivityAdShow.this).inflate(R.layout.xender_type2_real_layout, mWindNativeLayout, false);
                    ImageView mClose = mLayout.findViewById(R.id.xender_type2_close);
                    TextView mTitle = (TextView) mLayout.findViewById(R.id.xender_type2_title);
                    TextView mDescription = (TextView) mLayout.findViewById(R.id.xender_type2_des);
                    GifImageView mIcon = (GifImageView) mLayout.findViewById(R.id.xender_type2_icon);
                    GifImageView mImage = (GifImageView) mLayout.findViewById(R.id.xender_type2_image);
                    TextView mButton = (TextView) mLayout.findViewById(R.id.xender_type2_bt);
                    // The icon shows when the ad has either a drawable or a non-empty URL. The
                    // image also needs AdTypeIds group A to allow images for this type.
                    if (nativeInfo != null) {
                        //Icon
                        if (nativeInfo.getIcon() != null) {
                            if (nativeInfo.getIcon().getIconDrawable() != null) {
                                mIcon.setVisibility(View.VISIBLE);
                            } else if (!TextUtils.isEmpty(nativeInfo.getIcon().getIconUrl())) {
                                mIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        if (nativeInfo.getImage() != null && AdTypeIds.isGroupA(type)) {
                            if (nativeInfo.getImage().getDrawable() != null) {
                                mImage.setVisibility(View.VISIBLE);
                            } else if (!TextUtils.isEmpty(nativeInfo.getImage().getUrl())) {
                                mImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    mWindNativeLayout.addNativeAdView(mLayout, nativeInfo);
                    mWindNativeLayout.setHeadlineView(mTitle);

                    // A view marked visible above is hidden again if the holder has no preloaded
                    // drawable for it.
                    if (mIcon.getVisibility() == View.VISIBLE) {
                        if (iconDrawable != null) {
                            mIcon.setImageDrawable(iconDrawable);
                            mWindNativeLayout.setIconView(mIcon);
                        } else {
                            mIcon.setVisibility(View.GONE);
                        }
                    }

                    if (mImage.getVisibility() == View.VISIBLE) {
                        if (imageDrawable != null) {
                            mImage.setImageDrawable(imageDrawable);
                            mWindNativeLayout.setImageView(mImage);
                        } else {
                            mImage.setVisibility(View.GONE);
                        }
                    }

                    mWindNativeLayout.setBodyView(mDescription);
                    mWindNativeLayout.setCallToActionView(mButton);
                    mWindNativeLayout.setVisibility(View.VISIBLE);

                    mTitle.setText(nativeInfo.getTitle());
                    mDescription.setText(nativeInfo.getDescription());
                    if (nativeInfo.getSource() == AdSource.AD_ADMOB_APP_INSTALL) {
                        mButton.setText(getResources().getString(R.string.install));
                    }

                    // Hidden views are registered too, and mLayout makes the whole card a click
                    // target. The close view is not in the list, so it closes the dialog instead
                    // of opening the ad.
                    List<View> clickViews = new ArrayList<View>();
                    clickViews.add(mTitle);
                    clickViews.add(mIcon);
                    clickViews.add(mImage);
                    clickViews.add(mButton);
                    clickViews.add(mDescription);
                    clickViews.add(mLayout);
                    //需要绑定给广告视图
                    if (tAdNative != null) {
                        tAdNative.registerViews(mWindNativeLayout, clickViews, nativeInfo);
                    }

                    mClose.setOnClickListener(this);

                    // This is only reached on the fully built path. A non-null closeReceiver later
                    // means onIntercept was called.
                    registerCloseReceiver();

                    adShowController.onIntercept();

                    CS.Log().d("Xender2DialogActivityAdShow", "initView finished");
                    return;
                }
            }
        }
        finish();
    }

    /**
     * The back key is ignored. The dialog closes through the close view or the close broadcast.
     */
    @Override
    public void onBackPressed() {
    }

    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        // A broadcast with this action closes the dialog from elsewhere.
        filter.addAction("xender_type2_ad_show_activity_close");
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
        // The catch lets super.onDestroy run even if unregistering throws.
        try {
            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }
            // Checking closeReceiver pairs this call with onIntercept in onCreate. A dialog that
            // finished early never reports a cancel.
            if (adShowController != null && closeReceiver != null) {
                adShowController.onInterceptCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void closeActivity() {
        // A close click and the broadcast can both arrive, and this guard stops a second finish.
        // The zero transition drops the exit animation.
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
