/*
 * Draws a progress ring: the full oval in the ring paint, an arc for the current value in the
 * progress paint on top of it, and the value as a percent label centred in the oval. setProgress
 * stores the value and calls invalidate, which schedules onDraw. onDraw rebuilds the oval from the
 * current size and padding on every pass, so a resize needs no extra callback.
 */
package com.velsatec.xcloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velsatec.xcloud.R;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100) and shows the percent in
 * its middle.
 */
public class DonutProgress extends View {

    /**
     * Denominator of the sweep, so 100 fills the whole circle.
     */
    private static final int MAX = 100;
    private int mProgress;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final RectF mOval = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns the 4 dp stroke into pixels, e.g. density 2 gives an 8 px ring.
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * density);
        mRingPaint.setColor(getResources().getColor(R.color.xcloud_divider));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4 * density);
        mProgressPaint.setColor(getResources().getColor(R.color.xcloud_primary));
        mTextPaint.setColor(getResources().getColor(R.color.xcloud_text));
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval edge, so insetting by half of it keeps the whole ring
        // inside the padding, e.g. 4 px for an 8 px stroke.
        float inset = mRingPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(mOval, mRingPaint);
        // Angle -90 is the top, and the sweep is computed in float, e.g. progress 25 gives 90
        // degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mProgressPaint);
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs, e.g. ascent -10 and descent 3 put the baseline 3.5 px below the centre.
        float baseline = mOval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", mOval.centerX(), baseline, mTextPaint);
    }
}
