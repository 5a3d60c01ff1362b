package com.telnovel.tudcsdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.telnovel.tudcsdk.R;

/**
 * Shows a resend countdown on a TextView and keeps it unclickable until the timer ends.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;

    private Context mContext;

    /**
     * @param textView          The TextView
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        mContext = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); //设置不可点击
        // Integer division truncates: 59500 ms left shows as (59).
        mTextView.setText(mContext.getResources().getString(R.string.tudc_sdk_resend_verification_code) + "(" + millisUntilFinished / 1000 + ")"); //设置倒计时时间
        mTextView.setTextColor(mContext.getResources().getColor(R.color.color_999999)); //设置不可点击时的颜色
    }

    @Override
    public void onFinish() {
        // Restores the plain label, clickability and colour changed by onTick.
        mTextView.setText(mContext.getResources().getString(R.string.tudc_sdk_resend_verification_code));
        mTextView.setClickable(true);//重新获得点击
        mTextView.setTextColor(mContext.getResources().getColor(R.color.color_2F9CE8));
    }
}
