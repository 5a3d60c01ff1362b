/*
 * Base for full-screen native ad dialogs: it sizes the window to fill the screen from the top and
 * plays an enter animation on the content view each time the window is shown. The animating flag
 * is true from the start of that animation until it ends. Subclasses check the flag to ignore
 * close taps during entry. When the animation ends, the listener's onIntercept is called if a
 * listener is set.
 */
package com.android.core.stormui.native_ad.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.core.stormui.R;
import com.android.core.stormui.anim.AnimationAdapter;
import com.android.core.stormui.native_ad.window.NativeAdWindow;

public abstract class AnimatedDialog extends NativeAdWindow {

    /**
     * Set true in onShow and reset to false only in the animation end callback. Subclasses read it
     * before calling hide().
     */
    protected boolean animating = false;
    /**
     * Loaded on the first show and reused afterwards, so the end listener is attached once.
     */
    private Animation enterAnimation;

    public AnimatedDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        // Top gravity with MATCH_PARENT width and height makes the window cover the whole display
        // area.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onShow() {
        if (enterAnimation == null) {
            enterAnimation = AnimationUtils.loadAnimation(context, R.anim.ad_dialog_enter);
            enterAnimation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (listener != null) {
                        listener.onIntercept();
                    }
                }
            });
        }
        // The flag is raised before the animation starts, so a tap during entry is already
        // ignored. The view is made visible first because an invisible view draws nothing,
        // animation included.
        animating = true;
        contentView.setVisibility(View.VISIBLE);
        contentView.startAnimation(enterAnimation);
    }
}
