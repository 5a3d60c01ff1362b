/*
 * Extends AdPlatform with binding a native ad to a view and its clickable views, and unbinding it.
 */
package com.zero.iad.core.impl;

import android.view.View;

import com.zero.iad.core.bean.TAdNativeInfo;

import java.util.List;

public interface NativeAdPlatform extends AdPlatform {

    void registerView(View atView, List<View> clickViews, TAdNativeInfo nativeInfo);

    void unregisterView();
}
