/*
 * Contract for an ad that loads, is destroyed, carries a request and placement id, and reports
 * timeout.
 */
package com.zero.iad.core.impl;

import android.support.annotation.NonNull;

import com.zero.iad.core.ad.request.TAdRequest;

public interface IAd {


    void loadAd();

    void destroy();

    void setAdRequest(@NonNull TAdRequest adRequest);

    TAdRequest getAdRequest();

    String getPlacementId();

    boolean isTimeout();

    void runTimerTask();
}
