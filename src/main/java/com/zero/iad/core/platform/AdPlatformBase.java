/*
 * Shared base for platform adapters. It holds the owning ad weakly and the load start time used in
 * statistics.
 */
package com.zero.iad.core.platform;

import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdPlatformBase {
    public WeakReference<IAd> adRef;
    public Long startTime;

    public AdPlatformBase(IAd tAd) {
        this.adRef = new WeakReference<>(tAd);
    }

    /**
     * Returns false once the owning ad was garbage-collected or has timed out, so late callbacks
     * can be ignored.
     */
    public boolean isAdValid() {
        IAd ad = adRef != null ? adRef.get() : null;
        return ad != null && !ad.isTimeout();
    }

    /**
     * startTime must be set first, because subtracting a null Long throws. during is the elapsed
     * milliseconds since startTime.
     */
    public HashMap<String, String> buildStatParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("net_type", NetworkUtil.getNetType());
        params.put("during", String.valueOf(System.currentTimeMillis() - startTime));
        return params;
    }
}
