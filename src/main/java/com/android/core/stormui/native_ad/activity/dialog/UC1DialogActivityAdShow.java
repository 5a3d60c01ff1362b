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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.core.stormui.R;
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.native_ad.activity.AdDataHolder;
import com.android.core.stormui.utils.AdTypeIds;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Activity form of the uc_type1 dialog (type 201): title, description, an optional large image and
 * a call-to-action, bound as UcType1DialogAdView binds them. The ad comes from AdDataHolder.
 */
public class UC1DialogActivityAdShow extends Activity implements View.OnClickListener {

    private InterceptListener adShowController;
    private BroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_type1_activity_main);

        // setStatusBarColor exists only from API 21, so 19 and 20 get only the translucent-status
        // flag. Below 19 the window is left as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (getIntent() != null) {
            TAdNative nativeAd = AdDataHolder.getInstance().getNativeAd();
            TAdNativeInfo nativeAdInfo = AdDataHolder.getInstance().getAdInfo();
            adShowController = AdDataHolder.getInstance().getCallback();
            // All three holder values are required. If any is missing the activity finishes before
            // registering the receiver or calling onIntercept.
            if (nativeAd == null || nativeAdInfo == null || adShowController == null
                    ) {
                finish();
                return;
            }
            // -1 is the default when the extra is absent, so a missing id always fails the check
            // below.
            int id = getIntent().getIntExtra("zero_ad_id", -1);
            String typeValue = getIntent().getStringExtra("zero_type");
            // The id extra must match the ad currently held by AdDataHolder
            if (id == -1 || id != (nativeAd.hashCode() + nativeAdInfo.hashCode())
                    ) {
                finish();
                return;
            }
            Drawable bannerDrawable = AdDataHolder.getInstance().getBannerDrawable();
            TAdNativeClean win = findViewById(R.id.UC_type1_wn_native_layout);
            LinearLayout adView = (LinearLayout) LayoutInflater.from(UC1DialogActivityAdShow.this).inflate(R.layout.uc_type1_real_layout, win, false);
            TextView close = adView.findViewById(R.id.UC_type1_close);
            TextView adTitle = adView.findViewById(R.id.UC_type1_title);
            TextView adDescription = adView.findViewById(R.id.UC_type1_des);
            GifImageView adImage = adView.findViewById(R.id.UC_type1_image);
            TextView adForward = adView.findViewById(R.id.UC_type1_click);

            if( nativeAdInfo!=null) {
                if(nativeAdInfo.getImage()!=null) {
                    // The image is shown only for group B types that have a drawable or a URL. For
                    // every other type it keeps its layout visibility.
                    if(AdTypeIds.isGroupB(typeValue)) {
                        if (nativeAdInfo.getImage().getDrawable() != null) {
                            adImage.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(nativeAdInfo.getImage().getUrl())) {
                            adImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            win.addNativeAdView(adView, nativeAdInfo);
            win.setHeadlineView(adTitle);
            // A visible image still needs the cached banner drawable. Without it the image is
            // hidden and is not passed to setImageView.
            if (adImage.getVisibility() == View.VISIBLE) {
                if (bannerDrawable != null) {
                    adImage.setImageDrawable(bannerDrawable);
                    win.setImageView(adImage);
                } else {
                    adImage.setVisibility(View.GONE);
                }
            }

            win.setBodyView(adDescription);
            win.setCallToActionView(adForward);
            win.setVisibility(View.VISIBLE);


            adTitle.setText(nativeAdInfo.getTitle());
            adDescription.setText(nativeAdInfo.getDescription());

            // The root adView is included, so a tap anywhere on the card counts as an ad click.
            // The close view is not in this list and goes to onClick instead.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(adTitle);
            clickViews.add(adImage);
            clickViews.add(adForward);
            clickViews.add(adDescription);
            clickViews.add(adView);

            if (nativeAd != null) {
                nativeAd.registerViews(win, clickViews, nativeAdInfo);
            }

            close.setOnClickListener(UC1DialogActivityAdShow.this);
            // Register the close receiver before onIntercept. onDestroy uses a non-null
            // closeReceiver to tell that onCreate got this far.
            registerCloseReceiver();
            adShowController.onIntercept();
            CS.Log().d("UC1DialogActivityAdShow", "initView finished");

        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back press is ignored while the ad is shown
    }


    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action, received while the activity exists, closes it.
        filter.addAction("uc_type1_ad_show_activity_close");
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
        // unregisterReceiver throws if the receiver is not registered. The catch keeps
        // super.onDestroy reachable.
        try {
            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }
            // onInterceptCancel fires only if onCreate registered the receiver. Early finishes on
            // bad input never report a cancel.
            if (adShowController != null && closeReceiver != null) {
                adShowController.onInterceptCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    private void closeActivity() {
        // Close can come from both the button and the broadcast. The isFinishing guard makes only
        // the first one finish. The zero animations remove the exit transition.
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
