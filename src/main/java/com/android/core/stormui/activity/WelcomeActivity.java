/*
 * Full-screen splash activity that shows one entire-screen ad through TAdEntireView and relays its
 * events to an InterceptListener held by ListenerHolder. onCreate reads display settings from
 * intent extras and checks that the caller's listener_id matches the held listener. Only then does
 * it call showAd; otherwise it closes at once. Error, timeout, click, close and skip each finish
 * the activity, and onDestroy releases the view.
 */
package com.android.core.stormui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.core.stormui.R;
import com.android.core.stormui.StormCode;
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.utils.ListenerHolder;
import com.transsion.core.utils.ScreenUtil;
import com.zero.iad.core.ad.TAdEntireView;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.IntercaptInfor;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.impl.TAdListener;

import java.util.HashMap;

public class WelcomeActivity extends Activity{
    /**
     * Seconds the ad stays visible; defaults to 5 when the extra is absent.
     */
    private int showTime;
    /**
     * Request schedule time in milliseconds, 8000 when the extra is absent.
     */
    private int requestTimeOut;
    /**
     * Both dimensions default to the current window width and height from ScreenUtil.
     */
    private int adWidth;
    private int adHeight;
    private TAdEntireView entireView;
    private String placementId = "YOUR_PLACEMENT_ID";
    private InterceptListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        entireView = (TAdEntireView)findViewById(R.id.entire);
        // On API 21 and above, lays out behind and hides the status and navigation bars and makes
        // both transparent, so the ad fills the screen.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Intent intent = getIntent();
        // Replaces the field's initial value; getStringExtra returns null if the extra is missing.
        placementId = intent.getStringExtra("placementId");
        showTime = intent.getIntExtra("TAdEntireView.showTime", 5);
        requestTimeOut = intent.getIntExtra("TAdEntireView.requestTimeOut", 8 * 1000);
        adWidth = intent.getIntExtra("adw", ScreenUtil.getWinWidth());
        adHeight = intent.getIntExtra("adh", ScreenUtil.getWinHeight());
        listener =   ListenerHolder.getInstance().getListener();
        int code = intent.getIntExtra("listener_id", -1);
        // The extra must equal the hashCode of the listener currently held, which ties this launch
        // to the caller that registered it. A missing extra (-1), no held listener or a replaced
        // listener closes the activity without loading an ad.
        if (code == -1 || listener == null || code != listener.hashCode()) {
            finish();
        } else {
            showAd();
        }
    }

    /**
     * Configures the view and wires every ad callback to the listener. It then builds the request
     * with package checking on and requestTimeOut as schedule time, and starts loading. It needs
     * entireView to have been found in onCreate.
     */
    private void showAd() {
        entireView.setPlacementId(placementId);
        entireView.setShowSecondsTime(showTime);
        entireView.setAdWandAdH(adWidth,adHeight);
        entireView.setOnSkipListener(new TAdEntireView.OnSkipListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onInterceptCancel();
                }
                finish();
            }
        });
        TAdRequest request = new TAdRequest.TAdRequestBuild()
                .setListener(new TAdListener() {
                    @Override
                    public void onError(TAdError error) {
                        // Only errors that carry a message are reported, but the activity closes
                        // either way.
                        if (error.getErrorMessage() != null && listener != null){
                            listener.onInterceptCode(StormCode.formatCode(error));
                        }
                        finish();
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClicked() {
                        // A click closes the splash without notifying the listener.
                        finish();
                    }

                    @Override
                    public void onAdShow() {
                        if (listener != null) {
                            listener.onIntercept();
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        if (listener != null) {
                            listener.onInterceptCode(StormCode.AD_TIME_OUT);
                        }
                        finish();
                    }

                    @Override
                    public void onAdClosed() {
                        if (listener != null) {
                            listener.onInterceptCancel();
                        }
                        finish();
                    }

                    @Override
                    public void selfServeResponse(HashMap<String ,String> data) {
                        if (listener != null){
                            listener.onInterceptParams(data);
                        }
                    }

                    @Override
                    public void thirdServeResponse(HashMap<String ,String> data) {
                        if (listener != null){
                            listener.onInterceptResult(data);
                        }
                    }
                })
                .setIntercept(new Intercept() {
                    @Override
                    public void onclickIntercept(IntercaptInfor infor) {
                        if (listener != null) {
                            listener.onInterceptInfo(infor);
                        }
                    }
                })
                .setCheckPkg(true)
                .setScheduleTime(requestTimeOut)
                .build();
        entireView.setAdRequest(request);
        entireView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view and drops the reference so it is not used after destruction.
        super.onDestroy();
        if (entireView != null) {
            entireView.destroy();
            entireView = null;
        }
    }
}
