/*
 * Draws its drawable clipped to a shape chosen by the type attribute: 0 a circle, 1 a rounded
 * rectangle, 2 a circle with a white 2-pixel ring, 3 a rectangle rounded only at the top.
 * onMeasure forces the circle types to a square, and onSizeChanged builds the rectangle that the
 * rectangle types draw into. onDraw turns the drawable into a bitmap, scales it through a
 * BitmapShader so it covers the shape, and paints the shape with that shader.
 */
package com.transsion.tudcthird.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.transsion.tudcui.R;

/**
 * 自定义控件 圆角图像，圆形图像
 */

public class ShapeImageView extends ImageView {

    /**
     * Corner radius in pixels for types 1 and 3, taken from the attributes or 10dp by default.
     */
    private int borderRadius;
    private Paint paint;
    private Paint borderPaint;
    private Matrix matrix;

    /**
     * Half of size; the circle is centred at (radius, radius).
     */
    private int radius;
    private int size;

    private int type;
    private BitmapShader shader;
    /**
     * Only built in onSizeChanged for types 1 and 3, which are the only types that draw with it.
     */
    private RectF rect;

    /**
     * The attribute constructor creates the paint and matrix that onDraw uses.
     */
    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
        // The 10dp default is converted to pixels with the display density.
        borderRadius = typedArray.getDimensionPixelSize(R.styleable.ShapeImageView_borderRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()));
        // Types not listed above still get a plain circle, because onDraw's final branch draws one
        // for any other value.
        type = typedArray.getInt(R.styleable.ShapeImageView_type, 0);
        typedArray.recycle();

        // The ring paint exists only for type 2, and onDraw uses it only for that type.
        if (type == 2) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(2f);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (type == 0 || type == 2) {
            // Takes the smaller measured side, so a 200x120 view becomes 120x120 with radius 60.
            size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius = size / 2;
            setMeasuredDimension(size, size);
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {

        // With no drawable nothing is drawn; super.onDraw is never called, so this method replaces
        // the ImageView's own drawing.
        if (getDrawable() == null) {
            return;
        }
        Bitmap bitmap = null;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // A drawable with no intrinsic size yields no bitmap, and the paint keeps whatever
                // shader it already had.
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                if (w > 0 && h > 0) {
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(bitmap);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(canvas2);
                }
            }
        }
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            if (type == 0 || type == 2) {
                int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // Centre-crop into a square: size 100 and a 200x400 bitmap give scale 0.5, dx 0
                // and dy 100, so the image shifts up 50 pixels.
                float scale = size * 1.0f / bSize;
                float dx = bitmap.getWidth() * scale - size;
                float dy = bitmap.getHeight() * scale - size;
                if (dx < 0) {
                    dx = 0;
                }
                if (dy < 0) {
                    dy = 0;
                }
                matrix.setScale(scale, scale);
                matrix.postTranslate(-dx / 2, -dy / 2);
            } else if (type == 1 || type == 3) {
                // Cover scaling: a 300x100 view and a 100x100 bitmap give scale max(3, 1) = 3, dx
                // 0 and a vertical shift of (100 - 300) / 2 = -100.
                float scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
                float dx = getWidth() - bitmap.getWidth() * scale;
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            }
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }

        if (type == 1) {
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        } else if (type == 3) {
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
            // Paints a plain rectangle over everything below the top corner radius, which squares
            // off the bottom corners.
            canvas.drawRect(rect.left, rect.top + borderRadius, rect.right, rect.bottom, paint);
        } else {
            if (type == 2) {
                canvas.drawCircle(radius, radius, radius, paint);
                // The white ring is stroked over the image's edge after the fill.
                canvas.drawCircle(radius, radius, radius, borderPaint);
            } else {
                canvas.drawCircle(radius, radius, radius, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (type == 1 || type == 3) {
            rect = new RectF(0, 0, getWidth(), getHeight());
        }
    }
}
