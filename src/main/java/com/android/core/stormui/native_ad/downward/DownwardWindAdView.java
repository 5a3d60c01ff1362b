/*
 * Base for ad windows that enter at the top, slide out on an upward fling, and queue a ten-second
 * delayed message once shown. onShow plays the enter animation. When that ends, it clears the
 * animating flag, notifies the listener and schedules message 1001 on DownwardHandler. hide
 * removes that message, plays the exit animation and calls the parent hide when it finishes.
 * Subclasses feed touches to gestureDetector and check animating to ignore them mid-animation.
 */
package com.android.core.stormui.native_ad.downward;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.core.stormui.R;
import com.android.core.stormui.anim.AnimationAdapter;
import com.android.core.stormui.downward.DownwardHandler;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.native_ad.window.NativeAdWindow;

public abstract class DownwardWindAdView extends NativeAdWindow {
    private final String logTag = "DownwardWindAdShow";
    /**
     * Message 1001 queued on this handler is the pending timed hide. hide clears it.
     */
    private Handler handler;

    protected GestureDetector gestureDetector;

    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * True from the start of an enter or exit animation until that animation ends. Subclass touch
     * handlers read it to skip gestures meanwhile.
     */
    protected boolean animating = false;

    public DownwardWindAdView(Context context) {
        super(context);
        handler = new DownwardHandler(this);
        // Only onFling acts. Every other callback returns false or does nothing.
        gestureDetector = new GestureDetector(this.context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                CS.Log().d(logTag, "onFling");
                boolean ret = false;
                // A fling counts as upward when it ends more than 50 pixels above where it began.
                // Going from y 300 to y 240 gives 60 and hides the window, while 300 to 270 gives
                // 30 and is ignored.
                do {
                    // 向上滑
                    if (e1.getY() - e2.getY() > 50) {
                        CS.Log().d(logTag, "向上滑...");
                        hide();
                        ret = true;
                        break;
                    }
                } while (false);
                return ret;
            }
        });
    }

    @Override
    protected void onCreate() {
        // Top gravity anchors the window at the top of its area, which matches the drop-in enter
        // animation.
        layoutParams.gravity = Gravity.TOP;
    }

    @Override
    public void onShow() {
        // Both animations are loaded once and reused on later shows and hides.
        if (enterAnimation == null) {
            enterAnimation = AnimationUtils.loadAnimation(context, R.anim.ad_downware_enter);
            enterAnimation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (listener != null) {
                        listener.onIntercept();
                    }
                    // The timer starts only after the enter animation finishes, so the ten seconds
                    // count from when the window is fully in.
                    scheduleAutoHide();
                }
            });
        }
        // Set before the animation starts so touches are ignored until onAnimationEnd clears it.
        animating = true;
        contentView.setVisibility(View.VISIBLE);
        contentView.startAnimation(enterAnimation);
    }

    // hides the window by itself after 10 s unless it is dismissed earlier
    private void scheduleAutoHide() {
        // Guards against a null handler by making a new one before queueing.
        if (handler == null) {
            handler = new DownwardHandler(this);
        }
        handler.sendEmptyMessageDelayed(1001, 10 * 1000);
        CS.Log().d(logTag, "downwardWind will hide  self after " + 10 * 1000 + "ms");
    }

    @Override
    public void hide() {
        // Removing 1001 first means a manual hide cancels the pending timed message, so it does
        // not arrive again after this hide.
        if (handler != null) {
            CS.Log().d(logTag, "remove msg ");
            handler.removeMessages(1001);
        }

        if (exitAnimation == null) {
            exitAnimation = AnimationUtils.loadAnimation(context, R.anim.ad_downware_exit);
            exitAnimation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // The qualified super call reaches the parent hide from inside the anonymous
                    // listener. A plain hide() here would start the exit animation again.
                    DownwardWindAdView.super.hide();
                }
            });
        }

        // With no content view there is nothing to animate, so the parent hide runs immediately.
        if (contentView != null) {
            animating = true;
            contentView.startAnimation(exitAnimation);
            CS.Log().d(logTag, "downwardWind start out animation");
        } else {
            super.hide();
        }
        CS.Log().d(logTag, "downwardWind dissMiss ");
    }
}
