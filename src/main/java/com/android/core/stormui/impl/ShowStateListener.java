/*
 * Callback pair that reports when something is shown and when it is hidden.
 */
package com.android.core.stormui.impl;

public interface ShowStateListener {
    void onShow();
    void onHide();
}
