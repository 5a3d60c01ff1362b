/*
 * An ad that accepts an Intercept to receive its click-intercept callbacks.
 */
package com.zero.iad.core.impl;

import android.support.annotation.NonNull;

public interface InterceptableAd {
    void setIntercept(@NonNull Intercept intercept);
}
