package com.zero.iad.core.location;

import android.os.Handler;

/**
 * Runs a callback once after a delay, 10 000 ms by default, through an Android Handler. Each
 * runTimerTask call posts one tick and onTick does not repost itself, so repeating requires
 * another call. stop() drops the callback and every pending post, and a later runTimerTask creates
 * a fresh Handler.
 */
public class ScheduleTimer {

    private int scheduleTime = 10 * 1000;
    /**
     * new Handler() binds to the Looper of the thread that creates it, so the timer must be built
     * on a thread that has one, and ticks run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable timerTask;
    private TimerCallback callback;

    public void setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    public void runTimerTask() {
        if (handler == null)
            handler = new Handler();

        if (timerTask == null) {
            timerTask = new Runnable() {
                @Override
                public void run() {
                    if (null != callback)
                        callback.onTick();
                }
            };
        }

        handler.postDelayed(timerTask, scheduleTime);
    }

    public void stop() {
        callback = null;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        timerTask = null;
    }

    public interface TimerCallback {
        void onTick();
    }

}
