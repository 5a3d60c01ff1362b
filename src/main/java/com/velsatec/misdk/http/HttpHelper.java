/*
 * Lazily created singleton that queues each HttpParam as an HttpThread on one of three thread
 * pools, and owns the Handler those threads are given for posting results. The Handler acts on two
 * kinds of message: what 100 calls an ApkCallback with arg1, and HttpResult.MSG_HTTP_RESULT calls
 * the result's own HttpCallback. The thread that makes the first getHttpHelper call decides which
 * thread runs those callbacks.
 */
package com.velsatec.misdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velsatec.misdk.app.ApkCallback;
import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;

/**
 * Http请求管理器
 *
 */
public class HttpHelper {
    private final static String TAG = "HttpHelper";

    private static HttpHelper mHttpHelper = null;
    private Handler mHandler;

    private HttpThreadPool mHttpThreadPool;
    private HttpThreadPool1 mHttpThreadPool1;
    private HttpThreadPool2 mHttpThreadPool2;

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private HttpHelper() {
        // Prefers the calling thread's looper and falls back to the main looper. If the first
        // getHttpHelper call comes from a background thread that has a looper, every later result
        // is delivered on that thread.
        Looper mainLooper = Looper.myLooper();
        if (mainLooper == null) {
            mainLooper = Looper.getMainLooper();
        }

        L.e(TAG, "gen looper, thread id = " + Thread.currentThread().getId());
        if (mainLooper != null) {
            mHandler = new Handler(mainLooper) {
                @Override
                public void handleMessage(Message msg) {
                    L.e(TAG, "thread id = " + Thread.currentThread().getId());
                    switch (msg.what) {
                        case 100: { // ApkCallback结果
                            ApkCallback callback = (ApkCallback) msg.obj;
                            callback.result(msg.arg1);
                            break;
                        }
                        case HttpResult.MSG_HTTP_RESULT: {
                            HttpResult result = (HttpResult) msg.obj;
                            // A result that has no callback is dropped without notice.
                            if (result != null && result.mHttpCallback != null) {
                                L.e("MSG_HTTP_RESULT--" + result.mErrorNo + "  mHttpCallback_before_time---" + Util.getNowDate(System.currentTimeMillis()));
                                result.mHttpCallback.httpResult(result);
                                L.e("mHttpCallback_end_time---" + Util.getNowDate(System.currentTimeMillis()));
                            }
                            break;
                        }
                    }
                }
            };
        } else {
            L.e(TAG, "init handler failed");
        }

        mHttpThreadPool = HttpThreadPool.getHttpThreadPool();

        mHttpThreadPool1 = HttpThreadPool1.getHttpThreadPool();

        mHttpThreadPool2 = HttpThreadPool2.getHttpThreadPool();

    }

    /**
     * The first call creates the instance on the calling thread, which fixes the looper choice
     * made in the constructor.
     */
    public static HttpHelper getHttpHelper() {
        if (mHttpHelper == null) {
            mHttpHelper = new HttpHelper();
        }
        return mHttpHelper;
    }

    public boolean addRequest(HttpParam param) {
        // Returns true only when the pool's addThread returns 0; addRequest1 and addRequest2 do
        // the same against the other two pools.
        int ret = mHttpThreadPool.addThread(new HttpThread(param, mHandler));
        return (ret == 0) ? true : false;
    }

    public boolean addRequest1(HttpParam param) {
        int ret = mHttpThreadPool1.addThread(new HttpThread(param, mHandler));
        return (ret == 0) ? true : false;
    }

    public boolean addRequest2(HttpParam param) {
        int ret = mHttpThreadPool2.addThread(new HttpThread(param, mHandler));
        return (ret == 0) ? true : false;
    }
}
