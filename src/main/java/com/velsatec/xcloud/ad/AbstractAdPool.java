/*
 * Collects loaded ads in a priority queue and hands them one at a time to a callback on the main
 * thread. Subclasses start SDK loads in requestAd, and their SDK listeners call addAd, which
 * queues the ad. loadAd waits delayMillis on the main thread, then starts a worker thread that
 * blocks on the queue and posts each ad to the callback. shouldStopAfterLoad decides whether that
 * worker ends after its first ad. destroy cancels a pending start, drops queued ads and stops the
 * worker.
 */
package com.velsatec.xcloud.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.report.ReporterHelper;
import com.transsion.core.utils.NetUtil;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractAdPool<T extends AdEntity> implements AdPool {

    /**
     * Counts loadAd calls and is never reset, not even by destroy.
     */
    private AtomicInteger loadCounter = new AtomicInteger();

    /**
     * Ordered by AdEntity.compareTo, so take() returns the entity with the lowest priority value.
     */
    private PriorityBlockingQueue<T> adQueue = new PriorityBlockingQueue<>();

    private AdLoadWorker worker;

    private Thread workerThread;

    /**
     * Runs the delayed worker start on the main thread; destroy cancels a start that has not run
     * yet through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Package-private so subclasses can build SDK ad objects with it; also used to get the
     * reporter.
     */
    Context context;

    public AbstractAdPool(Context context) {
        this.context = context;
    }

    /**
     * 请求广告
     *
     * @param slotId 广告位id
     * @param type   广告类型
     */
    @Override
    public void requestAd(String slotId, ADType type) {
        // The request event is reported only when the network check passes; subclasses call this
        // after they start their own load.
        if (NetUtil.checkNetworkState()) {
            ReporterHelper.getsInstance(context).reportUserEvent("a0094_adRequest");
        }
    }

    /**
     * 请求回调广告
     *
     * @param ad
     */
    public void addAd(T ad) {
        adQueue.add(ad);
        // The response event is reported for every queued ad, whatever the network state.
        ReporterHelper.getsInstance(context).reportUserEvent("a0094_adResponse");
    }

    /**
     * 广告加载
     *
     * @param adLoadCallback
     * @param delayMillis
     */
    @Override
    public void loadAd(AdLoadCallback adLoadCallback, int delayMillis) {
        // getAndIncrement returns the old count: the first call sees 0 and the second sees 1, so
        // both pass, and the third sees 2 and throws.
        if (loadCounter.getAndIncrement() > 1) {
            throw new UnsupportedOperationException("not support loadAd twice");
        }
        // Starting the worker after delayMillis lets ads that load in that time queue up first, so
        // the first take() picks the lowest value among them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A second load replaces the first worker, so only one worker takes from the queue
                // and destroy() reaches it.
                if (worker != null) {
                    worker.stop();
                    workerThread.interrupt();
                }
                worker = new AdLoadWorker(adLoadCallback);
                workerThread = new Thread(worker, "thread_ad_watch");
                workerThread.start();
            }
        }, delayMillis);
    }


    /**
     * 释放
     */
    @Override
    public void destroy() {
        // Cancels a worker start that loadAd posted but that has not run yet.
        handler.removeCallbacksAndMessages(null);
        // Drops ads that have loaded but were not delivered.
        adQueue.clear();
        if (worker != null) {
            // stop() clears the flag and the callback. The interrupt wakes a worker blocked in
            // take() so it leaves its loop.
            worker.stop();
        }
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    /**
     * Returns true to end the worker after it delivers one ad, and false to keep it taking ads
     * until stop().
     */
    abstract boolean shouldStopAfterLoad();

    /**
     * Inner, not static, so it reads the pool's queue and calls shouldStopAfterLoad.
     */
    class AdLoadWorker implements Runnable {
        AdLoadCallback callback;
        /**
         * Volatile so a stop() called on the main thread is seen by the loop on the worker thread.
         */
        private volatile boolean running = true;

        AdLoadWorker(AdLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            MyLogger.logD("adTag", "start load ad worker....");
            while (running) {
                try {
                    // Blocks while the queue is empty. An interrupt throws InterruptedException,
                    // which the catch below handles before the loop checks running again.
                    T ad = adQueue.take();
                    if (ad != null) {
                        // Clearing the flag before delivery still delivers this ad, then ends the
                        // loop.
                        if (shouldStopAfterLoad()) {
                            running = false;
                        }
                        if (callback != null) {
                            // onAdLoad always runs on the main thread, unless the pool was
                            // destroyed before it got there.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because stop() may clear the callback between
                                    // the post and this run.
                                    if (callback != null) {
                                        callback.onAdLoad(ad);
                                    }
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    // After an interrupt the loop goes on only if running is still true.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Called from the main thread, both when loadAd replaces a worker and from destroy.
         */
        public void stop() {
            running = false;
            callback = null;
        }
    }

}
