/*
 * Shows short toasts through one shared Toast, so a new message replaces the visible text instead
 * of queuing another toast.
 */
package com.telnovel.tudcsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    private static Toast mToast;

    public static void showToast(Context context, String msg) {
        if (TextUtils.isEmpty(msg) || context == null) {
            return;
        }
        if (mToast != null) {
            mToast.setText(msg);
        } else {
            mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    public static void showToast(Context context, int resId) {
        // A null context passes a null message, which the other overload ignores.
        ToastUtil.showToast(context, context == null ? null : context.getResources().getString(resId));
    }
}
