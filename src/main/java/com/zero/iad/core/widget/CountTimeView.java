/*
 * Shows a countdown label such as "5s" inside a rounded box, with a small skip icon to its right
 * when that image decodes, and reports start, finish and taps to one CountTimeListener.
 * setStartTime builds the CountDownTimer and start runs it, so setStartTime must come before
 * start. Each one-second tick rewrites countText and invalidates, and onDraw then re-centres the
 * text and icon from the current width and height. The view registers itself as its own click
 * listener, so taps reach the listener only while no other OnClickListener replaces it.
 */
package com.zero.iad.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.transsion.core.utils.ScreenUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.utils.AdLogger;

public class CountTimeView extends View implements View.OnClickListener {

    /**
     * Only read inside createCountDownTimer, which runs only from setStartTime after that method
     * overwrites this value.
     */
    private int startTime = 6;
    private int textSize;
    private int textOffset;
    private int imageMargin;
    /**
     * Drawn until the first tick replaces it; an empty value skips all drawing in onDraw.
     */
    private String countText = "5s";
    private Bitmap bitmap;
    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint measurePaint;
    private float radius;
    private CountDownTimer countDownTimer;
    private CountTimeListener listener;

    private final static float defaultRadius = ScreenUtil.dip2px(4);

    public CountTimeView(Context context) {
        this(context, null);
    }

    public CountTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.count_time_view_text_size);
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.count_time_view_image_margin_start);
        radius = defaultRadius;
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(Color.parseColor("#5c000000"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(8);
        textPaint.setTextAlign(Paint.Align.CENTER);

        measurePaint = new Paint();
    }

    public void setStartTime(int time){
        this.startTime = time;
        createCountDownTimer();
    }

    /**
     * Used from the next draw onward; nothing here requests a redraw.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setCountDownTimerListener(CountTimeListener listener) {
        this.listener = listener;
    }

    private void createCountDownTimer(){
        // Total length is startTime seconds in milliseconds, ticking every 1000 ms;
        // setStartTime(6) gives 6000 ms.
        countDownTimer = new CountDownTimer(startTime*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated by integer division: a tick with 5400 ms left
                // shows "5s".
                countText = millisUntilFinished / 1000 + "s";
                AdLogger.getLogger().d("timer", countText);
                CountTimeView.this.invalidate();
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void start(){
        countDownTimer.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void cancel() {
        // The null check lets cancel run before setStartTime; a cancelled CountDownTimer delivers
        // no further ticks and no onFinish, so the listener's onFinish is skipped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(countText)) {
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, backgroundPaint);

            Rect bounds = new Rect();
            textPaint.getTextBounds(countText, 0, countText.length(), bounds);
            int textWidth = bounds.width();

            // Decoded on the first draw and cached in the field; a null result is retried on the
            // next draw.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.skip);
            }

            // Centres the text alone: a width of 200 px and text 40 px wide give an offset of 80.
            textOffset = (getWidth() - textWidth) / 2;

            if (bitmap != null) {
                // Also makes room for the 10 dp icon; with 10 dp = 30 px, (200 - 40 - 30) / 2 =
                // 65.
                textOffset = (getWidth() - textWidth - ScreenUtil.dip2px(10)) / 2;
            }

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Baseline that centres the glyphs vertically; top is negative and bottom positive, so
            // height 60 with top -30 and bottom 8 gives 30 + 22 / 2 = 41.
            float y = getHeight() / 2 + Math.abs(fontMetrics.top + fontMetrics.bottom) / 2;
            // The paint is centre-aligned, so x is the middle of the text span, not its left edge.
            canvas.drawText(countText, 0, countText.length(), textOffset + textWidth / 2f, y, textPaint);

            if (bitmap != null) {
                // Moves the origin past the text plus imageMargin and half an icon above the
                // middle, so dst can be a plain 10 dp square at 0,0.
                canvas.translate(textOffset + textWidth + imageMargin, getHeight() / 2 - ScreenUtil.dip2px(10)/2);
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst = new Rect(0, 0, ScreenUtil.dip2px(10), ScreenUtil.dip2px(10));
                canvas.drawBitmap(bitmap, src, dst, null);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick();
        }
    }

    public interface CountTimeListener {

        void onStart();

        void onFinish();

        void onClick();
    }
}
