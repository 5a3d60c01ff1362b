/*
 * Passes a third-party event to an ad held through a weak reference, and drops it silently when
 * the reference is null or cleared, or when the ad does not implement Tracker.
 */
package com.zero.iad.core.track;

import com.zero.iad.core.impl.IAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TrackDispatcher {

    public static void dispatchThirdEvent(WeakReference<IAd> ref, HashMap<String, String> params, boolean immediate) {
        IAd ad = ref != null ? ref.get() : null;
        if (ad instanceof Tracker) {
            ((Tracker) ad).trackThirdEvent(params, immediate);
        }
    }
}
