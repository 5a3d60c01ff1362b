/*
 * Wraps another TAdListener and forwards each callback to it unchanged, with two exceptions: a
 * single native info is passed on as an Ad, and a timeout is turned into an error.
 */
package com.zero.iad.core.compatible;

import android.support.annotation.NonNull;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.impl.TAdListener;

import java.util.List;

public class TAdListenerAdapter extends TAdListener {

    private TAdListener listener;

    public TAdListenerAdapter(@NonNull TAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(Ad tAd) {
        listener.onAdLoaded(tAd);
    }

    @Override
    public void onAdLoaded(TAdNativeInfo tAdNativeInfo) {
        // Casts to Ad and goes through this class's Ad overload, so the wrapped listener's
        // onAdLoaded(TAdNativeInfo) is never called from here.
        onAdLoaded((Ad) tAdNativeInfo);
    }

    @Override
    public void onAdLoaded(List<TAdNativeInfo> list) {
        listener.onAdLoaded(list);
    }

    @Override
    public void onAdLoaded() {
        listener.onAdLoaded();
    }

    @Override
    public void onAdClosed() {
        listener.onAdClosed();
    }

    @Override
    public void onError(TAdError tAdErrorCode) {
        listener.onError(tAdErrorCode);
    }

    @Override
    public void onAdClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onAdShow() {
        listener.onAdShow();
    }

    @Override
    public void onTimeOut() {
        // Reported through onError with REQUEST_TIMEOUT; the wrapped listener's onTimeOut is not
        // called.
        onError(TAdError.REQUEST_TIMEOUT);
    }
}
