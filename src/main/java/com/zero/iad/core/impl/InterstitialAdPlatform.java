/*
 * Extends AdPlatform with a loaded check, showing the ad, and a context setter.
 */
package com.zero.iad.core.impl;

import android.content.Context;

public interface InterstitialAdPlatform extends AdPlatform {

    boolean isLoaded();

    void show();

    void setContext(Context context);
}
