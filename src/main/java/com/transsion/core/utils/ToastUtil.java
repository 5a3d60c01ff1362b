/*
 * Shows short toasts from any thread by posting them to the main looper with the CoreUtil Context.
 * Before init nothing is shown.
 */
package com.transsion.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.transsion.core.CoreUtil;

/**
 * Short toasts through the CoreUtil Context, shown on the main thread.
 */
public class ToastUtil {
    public static void showToast(final String text) {
        final Context ctx = CoreUtil.getContext();
        if (ctx == null) {
            return;
        }
        // Posting to the main looper lets background callers use this method, since the toast is
        // then made on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        Context ctx = CoreUtil.getContext();
        if (ctx != null) {
            // Resolves the string on the calling thread, then goes through the text overload.
            showToast(ctx.getString(resId));
        }
    }
}
