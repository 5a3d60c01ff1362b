// Stand-in for the date picker library's wheel: a column showing the current item between its
// neighbours; a tap above the middle steps back, a tap below steps forward.
package com.byl.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private a adapter;
    private int currentItem;
    private final List<b> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        setClickable(true);
    }

    public void setAdapter(a adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index when it is an item of the adapter, and tells the listeners of a change. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        currentItem = index;
        invalidate();
        for (b listener : new ArrayList<>(listeners)) {
            listener.a();
        }
    }

    /** Adds a listener told of each change of the current item. */
    public void a(b listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = (int) (paint.getTextSize() * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rowHeight * 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int rowHeight = getHeight() / 3;
        for (int row = 0; row < 3; row++) {
            String text = adapter.getItem(currentItem + row - 1);
            if (text != null) {
                paint.setColor(row == 1 ? Color.BLACK : Color.GRAY);
                float y = rowHeight * row + rowHeight / 2f - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(text, getWidth() / 2f, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getY() < getHeight() / 3f) {
                setCurrentItem(currentItem - 1);
            } else if (event.getY() > getHeight() * 2 / 3f) {
                setCurrentItem(currentItem + 1);
            }
            performClick();
        }
        return true;
    }
}
