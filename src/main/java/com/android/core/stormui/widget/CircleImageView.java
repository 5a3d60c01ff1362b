/*
 * onDraw rebuilds a rounded-rectangle path at the view's current size on every draw, clips the
 * canvas to it and lets ImageView draw inside the clip. The save and restore pair keeps the clip
 * off later drawing on the same canvas.
 */
package com.android.core.stormui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.core.stormui.R;

/**
 * ImageView whose content is clipped to rounded corners of the radius attribute; without a radius
 * it is clipped to a circle.
 */
public class CircleImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * -1 means no radius was given. The one-argument constructor keeps it, so views built in code
     * are circles.
     */
    private float radius = -1;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        radius = array.getDimension(R.styleable.CircleImageView_radius, -1);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // For example, a 120x80 view with no radius uses 40, giving a pill shape with fully round
        // short sides.
        float r = radius >= 0 ? radius : Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addRoundRect(bounds, r, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
