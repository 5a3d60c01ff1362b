/*
 * Draws a horizontal row of tab labels for a ViewPager, with a coloured strip under the current
 * tab that slides, thins and recolours while pages scroll. setViewPager builds one TextView per
 * adapter page inside the inner TabStrip. Page callbacks then come in through the
 * OnPageChangeListener methods, which map page positions to child indices for right-to-left
 * locales. onPageScrolled hands position and offset to TabStrip, whose onDraw interpolates the
 * strip between the current and next tab, while onPageSelected moves the selected state and text
 * sizes and scrolls the chosen tab toward the center. The pager must be set before any callback or
 * click, since the tabs and handlers read it.
 */
package com.velsatec.xcloud.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatec.xcloud.R;

import java.util.Locale;

public class XViewPagerTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private ViewPager mPager;
    private TabStrip mTabStrip;
    private int mTabTextSize;
    private int mTabSelectedTextSize;
    private ColorStateList mTabTextColorList;
    private int mTabTextColor;
    private int mTabUnselectedTextColor;
    private int mTabTextStyle;
    private boolean mTabTextAllCaps;
    private int mTextSidePadding;
    /**
     * Child index of the tab last marked selected; it stays -1 until a tab is added, which the
     * range check in onPageSelected tolerates.
     */
    private int mPrevSelected = -1;
    /**
     * When true the tabs share the width equally and the scroll view fills its viewport; when
     * false they wrap their text and the view gets side padding instead.
     */
    private boolean mExpand;

    public XViewPagerTabs(Context context) {
        this(context, null);
    }

    public XViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        mTabTextSize = res.getDimensionPixelSize(R.dimen.tab_text_size);
        mTabSelectedTextSize = res.getDimensionPixelSize(R.dimen.tab_selected_text_size);
        mTabTextStyle = Typeface.NORMAL;
        mTabTextAllCaps = true;
        mTabTextColor = res.getColor(R.color.tab_text_color);
        mTabUnselectedTextColor = res.getColor(R.color.tab_unselected_text_color);
        mTextSidePadding = res.getDimensionPixelOffset(R.dimen.tab_text_side_padding);
        int padding = res.getDimensionPixelOffset(R.dimen.tab_side_padding);
        // Styled attributes are read by raw index from the XViewPagerTabs styleable, and each
        // falls back to the resource default loaded above; the array is recycled at the end of the
        // constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XViewPagerTabs);
        mTabTextSize = ta.getDimensionPixelSize(6, mTabTextSize);
        mTabTextStyle = ta.getInt(7, mTabTextStyle);
        mTabTextAllCaps = ta.getBoolean(4, mTabTextAllCaps);
        mExpand = ta.getBoolean(0, true);
        // When the attributes give no colour-state list, view_pager_tab_text_color is used
        // instead, so the text colour follows each tab's selected state.
        mTabTextColorList = ta.getColorStateList(5);
        if (mTabTextColorList == null) {
            mTabTextColorList = res.getColorStateList(R.color.view_pager_tab_text_color);
        }
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (mExpand) {
            setFillViewport(true);
        } else {
            setPadding(padding, 0, padding, 0);
        }

        ta.recycle();
    }

    /**
     * The pager's adapter must already be set, because the tabs are built from it at once; mPager
     * is assigned first because addTab reads it.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        addTabs(mPager.getAdapter());
        setHorizontalScrollBarEnabled(false);
    }

    private void addTabs(PagerAdapter adapter) {
        // Old tabs are cleared, so a repeated call rebuilds the row from the current adapter
        // instead of appending duplicates.
        mTabStrip.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(adapter.getPageTitle(i), i);
        }
    }

    private void addTab(CharSequence title, int position) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.view_pager_tab_bg);
        // Under an RTL locale the tab for page 0 is the last child. That child starts at 16sp, the
        // size onPageSelected gives the selected tab, and every other tab starts at 14sp.
        if (position == (isRtl() ? mPager.getAdapter().getCount() - 1 : 0)) {
            textView.setTextSize(16);
        } else {
            textView.setTextSize(14);
        }
        textView.setTextColor(mTabTextColorList);
        textView.setTypeface(textView.getTypeface(), mTabTextStyle);
        textView.setAllCaps(mTabTextAllCaps);
        textView.setPadding(mTextSidePadding, 0, mTextSidePadding, 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the child index back to a page index; e.g. with 4 tabs under RTL, child
                // 0 selects page 3.
                mPager.setCurrentItem(getRtlPosition(position));
            }
        });
        // A long press shows the page title in a toast and returns true to consume the event, so
        // no click follows it.
        textView.setOnLongClickListener(new OnTabLongClickListener(position));
        if (position == 0) {
            textView.setSelected(true);
            mPrevSelected = 0;
        }
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT; in expand mode a width of 0 with weight 1
        // gives every tab an equal share of the strip's width.
        mTabStrip.addView(textView, new LinearLayout.LayoutParams(mExpand ? 0 : -2, -1, 1f));
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // 设定TAB位置
        i = getRtlPosition(i);
        // Callbacks that come before any tab exists, or with an out-of-range position, are
        // dropped, so TabStrip never reads a missing child.
        int childCount = mTabStrip.getChildCount();
        if (childCount == 0 || i < 0 || i >= childCount) {
            return;
        }
        mTabStrip.onPageScrolled(i, v);
    }

    @Override
    public void onPageSelected(int i) {
        // 设定TAB属性
        i = getRtlPosition(i);
        int childCount = mTabStrip.getChildCount();
        if (childCount == 0 || i < 0 || i >= childCount) {
            return;
        }
        // Guards the first selection, when mPrevSelected can still be -1.
        if (mPrevSelected >= 0 && mPrevSelected < childCount) {
            mTabStrip.getChildAt(mPrevSelected).setSelected(false);
        }
        View cur = mTabStrip.getChildAt(i);
        cur.setSelected(true);
        ((TextView) cur).setTextSize(16);
        // Every other tab is reset to 14sp.
        for (int c = 0; c < childCount; c++) {
            if (c != i) {
                ((TextView) mTabStrip.getChildAt(c)).setTextSize(14);
            }
        }

        // smooth scroll to make current tab in center
        int scrollX = cur.getLeft() - (getWidth() - cur.getWidth()) / 2;
        // Centers the tab in the viewport: a 200px tab at left 400 in a 600px view gives 400 -
        // (600 - 200) / 2 = 200, so the visible range 200..800 has the tab's middle, 500, at its
        // center.
        smoothScrollTo(scrollX, 0);

        mPrevSelected = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    // convert position in rtl mode
    private int getRtlPosition(int position) {
        // Mirrors a position across the children: with 4 tabs, 0 maps to 3 and 3 maps to 0, and
        // applying it twice gives back the original position.
        return isRtl() ? mTabStrip.getChildCount() - 1 - position : position;
    }

    private boolean isRtl() {
        // The direction comes from the default Locale, not from this view's own layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Selects page 0, translated through the RTL mapping.
     */
    public void setDefault() {
        mPager.setCurrentItem(getRtlPosition(0));
    }

    class TabStrip extends LinearLayout {
        private int mStripColor;
        private Paint mStripPaint;

        /**
         * Child index and scroll fraction from the last onPageScrolled call; onDraw reads both.
         */
        private int mCurPosition;
        private float mPositionOffset;
        private float mStripHeight;
        private float mStripDefaultHeight;
        private ArgbEvaluator mArgbEvaluator;
        private TabStripInterpolator mTabStripInterpolator;

        public TabStrip(Context context) {
            this(context, null);
        }

        public TabStrip(Context context, AttributeSet attrs) {
            super(context, attrs);
            Resources res = context.getResources();
            mArgbEvaluator = new ArgbEvaluator();
            mStripColor = res.getColor(R.color.tab_strip_selected);
            mStripDefaultHeight = res.getDimensionPixelOffset(R.dimen.tab_strip_height);
            mTabStripInterpolator = new TabStripInterpolator();
            mStripPaint = new Paint();
            mStripPaint.setAntiAlias(true);
            mStripPaint.setColor(mStripColor);
            // LinearLayout skips onDraw by default; clearing this flag lets the strip paint
            // itself.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int childCount = getChildCount();
            if (childCount <= 0) {
                return;
            }

            final int height = getHeight();

            // current tab
            TextView curTab = (TextView) getChildAt(mCurPosition);
            int curTabContentWidth = (int) measureTextWidth(curTab.getPaint(), curTab.getText());
            curTabContentWidth += mTextSidePadding * 2;
            int curTabWidth = curTab.getWidth();
            int curTabLeft = curTab.getLeft();
            int curTabRight = curTabLeft + curTabWidth;
            // Left edge of the text centered in the tab: for a tab spanning 100..300 with 120px of
            // text plus padding, (100 + 300 - 120) / 2 = 140, so the strip spans 140..260.
            int curTabMiddle = (curTabLeft + curTabRight - curTabContentWidth) / 2;
            float textSizeDelta = 1.0f * mTabSelectedTextSize / mTabTextSize;
            textSizeDelta -= 1.0f;
            int left = curTabMiddle;
            int right = left + curTabContentWidth;

            // next tab
            boolean hasNext;
            // Under RTL the next page sits at the lower child index, so a next tab exists only
            // above index 0; otherwise it exists only below the last child.
            if (isRtl()) {
                hasNext = (mCurPosition > 0);
            } else {
                hasNext = (mCurPosition < childCount - 1);
            }
            mStripHeight = mStripDefaultHeight;
            // With no scroll offset, or with no next tab, the strip sits under the current tab at
            // its default height.
            if (mPositionOffset > 0.0f && hasNext) {
                TextView nextTab = (TextView) getChildAt(mCurPosition + (isRtl() ? -1 : 1));
                int nextTabContentWidth = (int) measureTextWidth(nextTab.getPaint(), nextTab.getText());
                nextTabContentWidth += mTextSidePadding * 2;
                int nextTabLeft = nextTab.getLeft();
                int nextTabRight = nextTabLeft + nextTab.getWidth();
                // calculate strip home in next tab.
                int nextTabMiddle = (nextTabLeft + nextTabRight - nextTabContentWidth) / 2;

                // The right edge follows the early-rising curve and the left edge the late one, so
                // the strip stretches toward its target before the other edge catches up under the
                // next tab.
                float leftInterpolation, rightInterpolation;
                leftInterpolation = mTabStripInterpolator.getLeftEdgeInterpolation(mPositionOffset);
                rightInterpolation = mTabStripInterpolator.getRightEdgeInterpolation(mPositionOffset);
                // 3p² - 3p + 1 is 1 at both ends and 0.25 at p = 0.5, so the strip thins to a
                // quarter of its height mid-swipe and is back to full height on arrival.
                mStripHeight = mStripDefaultHeight * mTabStripInterpolator.getStripHeightInterpolation(mPositionOffset);

                // text scale factor for the next tab
                final float nextTabScaleInter = mTabStripInterpolator.getNextTextSizeInterpolator(mPositionOffset);
                final float nextTabTextScale = 1.0f + nextTabScaleInter * textSizeDelta;

                // set text color with color anim
                int curTextColor = (int) mArgbEvaluator.evaluate(mPositionOffset,
                        mTabTextColor, mTabUnselectedTextColor);
                int nextTextColor = (int) mArgbEvaluator.evaluate(mPositionOffset,
                        mTabUnselectedTextColor, mTabTextColor);
                curTab.setTextColor(curTextColor);
                nextTab.setTextColor(nextTextColor);

                // depends on current Tab and Next Tab
                right = (int) (right * (1.0 - rightInterpolation) +
                        (nextTabMiddle + nextTabContentWidth) * rightInterpolation);

                left = (int) (nextTabMiddle * leftInterpolation +
                        (1.0 - leftInterpolation) * left);

            }
            final float curTabScaleInter = mTabStripInterpolator.getCurTextSizeInterpolator(mPositionOffset);
            final float textScale = 1.0f + curTabScaleInter * textSizeDelta;
            // Top and bottom stay centered on height - d/2 for default height d; at full height
            // the strip covers height - d to height, and at a quarter it covers height - 5d/8 to
            // height - 3d/8.
            final float top = height - (mStripDefaultHeight * 0.5f + mStripHeight * 0.5f);
            final float bottom = height - (mStripDefaultHeight * 0.5f) + (mStripHeight * 0.5f);
            canvas.drawRect(left, top, right, bottom, mStripPaint);
        }

        private float measureTextWidth(TextPaint textPaint, CharSequence text) {
            return textPaint.measureText(text.toString());
        }

        /**
         * Only stores the state and invalidates the view; the drawing itself happens in onDraw.
         */
        void onPageScrolled(int position, float positionOffset) {
            mCurPosition = position;
            mPositionOffset = positionOffset;
            invalidate();
        }

        private boolean isRtl() {
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        }

        class TabStripInterpolator {
            private PathInterpolator mLeftInterpolator;
            private PathInterpolator mRightInterpolator;

            public TabStripInterpolator() {
                // Cubic Bezier control points: the left curve stays near 0 until late in the
                // swipe, while the right curve rises early.
                mLeftInterpolator = new PathInterpolator(0.87f, 0f, 0.93f, 1f);
                mRightInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
            }

            public float getLeftEdgeInterpolation(float position) {
                return mLeftInterpolator.getInterpolation(position);
            }

            public float getRightEdgeInterpolation(float position) {
                return mRightInterpolator.getInterpolation(position);
            }

            /**
             * Falls from 1 at offset 0 to 0 at 0.5 and stays 0 after that; the next-tab version
             * below mirrors it, staying 0 until 0.5 and then rising to 1.
             */
            public float getCurTextSizeInterpolator(float position) {
                return position < 0.5f ? (-2.0f * position + 1) : 0.0f;
            }

            public float getNextTextSizeInterpolator(float position) {
                return position > 0.5f ? (2.0f * position - 1) : 0.0f;
            }

            public float getStripHeightInterpolation(float position) {
                return 3.0f * position * position - 3.0f * position + 1.0f;
            }
        }
    }

    class OnTabLongClickListener implements View.OnLongClickListener {
        int mPosition;
        public OnTabLongClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // The title is read from the adapter at the stored position when the press happens, so
            // it shows the adapter's title at that moment.
            Toast.makeText(getContext(), mPager.getAdapter().getPageTitle(mPosition), Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}
