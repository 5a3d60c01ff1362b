/*
 * Static helpers with no shared state: a network check, a streaming md5 of a file, file rename and
 * delete, epoch-millisecond formatting, package version lookups, launching the installer, and two
 * bitmap steps for avatars. Lookups that can fail catch the exception and return a fallback, null,
 * 0 or "", so callers must check for those rather than catching anything themselves.
 * decodeSampledBitmapFromResource and toRoundBitmap can be chained, first decoding the image at a
 * reduced size and then cutting the circle out of it.
 */
package com.velsatec.misdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the SDK: network state, file md5/rename/remove, dates, package versions and avatar
 * bitmaps.
 */
public class Util {
    /**
     * Twenty-four-hour clock, used with Locale.US so the digits never depend on the device
     * language.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * md5 of the file's content as 32 lowercase hex digits (the form the server reports), or null
     * when the file cannot be read.
     */
    public static String toMd5(String filePath) {
        if (filePath == null) {
            return null;
        }
        // try-with-resources closes the stream on every path; a missing file, a read error or a
        // missing algorithm all end up as null.
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is hashed in 8 KB chunks, so large files are never held in memory whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two hex digits, so -1 gives "ff" and 10
            // gives "0a"; the 16 digest bytes make 32 characters.
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Renames from to to, replacing an existing to. */
    public static boolean rename(String from, String to) {
        File target = new File(to);
        // The target is removed first so the rename can take its name; the delete result is not
        // checked, and the return value comes from renameTo alone.
        if (target.exists()) {
            target.delete();
        }
        return new File(from).renameTo(target);
    }

    public static boolean rmFile(String path) {
        return new File(path).delete();
    }

    /**
     * Formats the given epoch milliseconds, not the current time, in the device's default time
     * zone; a fresh formatter per call avoids sharing a SimpleDateFormat between threads.
     */
    public static String getNowDate(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
    }

    /** A time the server sends as epoch milliseconds, as a date string; other text unchanged. */
    public static String strToFormat(String time) {
        try {
            // For example "0" is formatted as the epoch date, while "2020-01-01" or null cannot be
            // parsed and come back unchanged.
            return getNowDate(Long.parseLong(time));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** Opens the system installer on the downloaded APK. */
    public static void autoInstallApk(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A failure to start the installer, for example when nothing handles the intent, is
            // only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            L.e("autoInstallApk--" + e);
        }
    }

    public static String getSourceApkPath(Context context, String packageName) {
        try {
            // The path of the installed APK, or null when no such package is installed.
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 and "" are the fallbacks when this app's package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes the image file scaled down to about reqWidth x reqHeight; null if unreadable. */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass decodes only the bounds, filling outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both halved dimensions still meet the request: a 4000x3000
        // image asked for at 1000x750 gets sample 4 and decodes at 1000x750, never smaller than
        // asked.
        while (options.outHeight / (sample * 2) >= reqHeight
                && options.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The largest centred circle of the bitmap, transparent outside; null for null. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The square side is the shorter edge.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // An opaque circle is drawn first; SRC_IN then keeps the bitmap's pixels only where that
        // circle is, leaving the corners transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centre-crop offsets: a 300x200 bitmap gives size 200, left 50 and top 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }
}
