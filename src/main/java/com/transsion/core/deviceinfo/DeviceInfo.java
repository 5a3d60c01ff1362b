/*
 * Reads device identifiers and the screen class for the analytics code through the Context that
 * CoreUtil keeps, so callers pass none. Every reader first checks for a missing Context or system
 * service. A null value, a refused permission or an unsupported call becomes "", or false in
 * isPad. The advertising id needs a background step: getGAId hands the lookup to the shared
 * TranssionPoolManager pool, and the result lands in a volatile field that later calls read.
 */
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;

import java.lang.reflect.Method;

/**
 * Device identifiers read through the CoreUtil Context. Each returns "" when it can't be read.
 */
public class DeviceInfo {
    /**
     * Null until the background lookup finishes, then its result. That result may be "" after a
     * failed lookup, and a failed lookup is not retried.
     */
    private static volatile String gaid;
    /**
     * Set before the task is queued, so calls that arrive while the lookup runs do not queue a
     * second one.
     */
    private static volatile boolean gaidLoading;

    /**
     * Returns the cached advertising id and never blocks: the first call starts a background
     * lookup (Play services' AdvertisingIdClient, when it is on the class path) and returns "".
     */
    public static String getGAId() {
        if (gaid != null) {
            return gaid;
        }
        // Captured because the task runs later on a pool thread. Without a Context no lookup
        // starts, and a later call made after CoreUtil.init can still start one.
        final Context ctx = CoreUtil.getContext();
        if (ctx != null && !gaidLoading) {
            gaidLoading = true;
            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    gaid = readAdvertisingId(ctx);
                }
            });
        }
        return "";
    }

    /**
     * Reaches AdvertisingIdClient by reflection, so this class loads and runs where that class is
     * absent. A missing class, a missing method or a call that throws all yield "".
     */
    private static String readAdvertisingId(Context ctx) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, ctx);
            Method getId = info.getClass().getMethod("getId");
            Object id = getId.invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getIMEI() {
        TelephonyManager tm = telephony();
        try {
            // A missing TelephonyManager is treated like a missing id.
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    public static String getIMSI() {
        TelephonyManager tm = telephony();
        try {
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    public static String getSimOperator() {
        TelephonyManager tm = telephony();
        try {
            String op = tm == null ? null : tm.getSimOperator();
            return op == null ? "" : op;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    public static String getAndroidID() {
        Context ctx = CoreUtil.getContext();
        if (ctx == null) {
            return "";
        }
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A large or extra-large screen counts as a pad.
     */
    public static boolean isPad() {
        Context ctx = CoreUtil.getContext();
        if (ctx == null) {
            return false;
        }
        // Masks out the size bits of screenLayout. The size constants rise from small to xlarge,
        // so the comparison below covers large and extra-large.
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static TelephonyManager telephony() {
        Context ctx = CoreUtil.getContext();
        return ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
