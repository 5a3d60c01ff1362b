package com.velsatec.xcloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that collapses while the user drags up and opens
 * again on a drag down once the content below gives the touch up (its list is scrolled to the
 * top). A collapsed header keeps its own first child (the title row) visible.
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        /** True when the content is at its top, so a downward drag may open the header. */
        boolean giveUpTouchEvent(MotionEvent event);

        void onHeaderHeightChange(int headerHeight);

        /** The header has been dragged fully open again. */
        void onScrollTop();
    }

    private View mHeader;
    private int mOriginalHeaderHeight = -1;
    private int mHeaderHeight = -1;
    private final int mTouchSlop;
    private float mLastY;
    private float mDownY;
    private boolean mDragging;
    private OnGiveUpTouchEventListener mListener;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeader != null && mOriginalHeaderHeight < 0 && mHeader.getHeight() > 0) {
            mOriginalHeaderHeight = mHeader.getHeight();
            mHeaderHeight = mOriginalHeaderHeight;
        }
    }

    /** Smallest header: the height of its first child (the title row), or 0. */
    private int getMinHeaderHeight() {
        if (mHeader instanceof ViewGroup && ((ViewGroup) mHeader).getChildCount() > 0) {
            return ((ViewGroup) mHeader).getChildAt(0).getHeight();
        }
        return 0;
    }

    /**
     * Opens the header to its full height (expand) or collapses it to the title row. Called when
     * the content below the header changes, e.g. when a transfer bar shows or hides.
     */
    public void updateHeaderHeight(boolean expand) {
        if (mHeader == null || mOriginalHeaderHeight < 0) {
            return;
        }
        setHeaderHeight(expand ? mOriginalHeaderHeight : getMinHeaderHeight());
    }

    private void setHeaderHeight(int height) {
        height = Math.max(getMinHeaderHeight(), Math.min(mOriginalHeaderHeight, height));
        if (height == mHeaderHeight) {
            return;
        }
        mHeaderHeight = height;
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
        if (mListener != null) {
            mListener.onHeaderHeightChange(height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHeader == null || mOriginalHeaderHeight < 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy < 0 && mHeaderHeight > getMinHeaderHeight()) {
                        mDragging = true;
                    } else if (dy > 0 && mHeaderHeight < mOriginalHeaderHeight
                            && mListener != null && mListener.giveUpTouchEvent(ev)) {
                        mDragging = true;
                    }
                    mLastY = ev.getY();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int wasHeight = mHeaderHeight;
                setHeaderHeight(mHeaderHeight + (int) (ev.getY() - mLastY));
                mLastY = ev.getY();
                if (wasHeight < mOriginalHeaderHeight && mHeaderHeight == mOriginalHeaderHeight
                        && mListener != null) {
                    mListener.onScrollTop();
                }
                return true;
            default:
                mDragging = false;
                return true;
        }
    }
}
