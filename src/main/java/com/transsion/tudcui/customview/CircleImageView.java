package com.transsion.tudcui.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.transsion.tudcthird.ui.customview.ShapeImageView;

/**
 * The round avatar view: a ShapeImageView, whose default type is the circle.
 */
public class CircleImageView extends ShapeImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
