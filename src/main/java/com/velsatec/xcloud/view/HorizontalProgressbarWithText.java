package com.velsatec.xcloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of the overall backup or restore progress. The kind of transfer it shows
 * ("backup" or "restore") comes with each progress value and is read out with it.
 */
public class HorizontalProgressbarWithText extends ProgressBar {

    public HorizontalProgressbarWithText(Context context) {
        this(context, null);
    }

    public HorizontalProgressbarWithText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalProgressbarWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress, String clickType) {
        setProgress(progress);
        setContentDescription(clickType == null ? progress + "%" : clickType + " " + progress + "%");
    }
}
