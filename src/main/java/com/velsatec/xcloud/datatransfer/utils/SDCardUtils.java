/*
 * Works out storage locations from the primary external storage, giving null whenever that storage
 * is not mounted and writable. getStoragePath adds a hidden ".xcloud" folder, creating it on
 * demand, and the backup path helpers build their subfolder paths on top of it, passing null
 * through. Other helpers report free space through StatFs, pick a status message and show a
 * low-space dialog. Another parses the output of the shell "mount" command to find a second card
 * mounted apart from the primary one.
 */
package com.velsatec.xcloud.datatransfer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.velsatec.xcloud.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import libcore.io.IoUtils;

/** SDCard Tool
 * 1. check if have sdcard
 * 2. get external storage and backup paths
 * 3. get available size of a path */
public class SDCardUtils {
    private static final String CLASS_TAG = "DataTransfer/SDCardUtils";
    
    public static  final int MINIMUM_SIZE = 512;

    public static String getInternalStorage() {
        return null;
    }
    
    public static String getExternalStoragePath() {
        String storagePath = null;
        String state = Environment.getExternalStorageState();
        // A read-only mount fails this check, as does any other state, so the method returns null
        // for it.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Even a mounted volume gives null when the app cannot write to it.
            if (Environment.getExternalStorageDirectory().canWrite()) {
                storagePath = Environment.getExternalStorageDirectory().getPath();
            }
        } 
        return storagePath;
    }

    /**
     * Retrieve the message describing the SDcard status
     * @param context
     * @return
     */
    public static String getSDStatueMessage(Context context) {
        // The no-card text is the default and is returned for every state other than the two
        // checked below.
        String message = context.getString(R.string.nosdcard_notice);
        String status = Environment.getExternalStorageState();
        MyLogger.logD(CLASS_TAG, "getSDStatueMessage: status is " + status);

        // Shared (exported over USB) and unmounted both mean a card is present but unusable for
        // now, so a busy message is shown instead.
        if (Environment.MEDIA_SHARED.equals(status)
                || Environment.MEDIA_UNMOUNTED.equals(status)) {
            message = context.getString(R.string.sdcard_busy_message);
        } 

        return message;
    }

    /**
     * Return the storage path, if SDCard is valid or null
     */
    public static String getStoragePath(Context context) {
        String path = null;
        String storage = getExternalStoragePath();
        if (storage != null && new File(storage).exists()) {
            path = storage + File.separator + ".xcloud";
            MyLogger.logD(CLASS_TAG, "getStoragePath: path is " + path);
            File file = new File(path);
            // mkdir creates only the last level, which is enough because the storage root was just
            // checked to exist.
            if (!(file.exists() && file.isDirectory())) {
                file.mkdir();
            }
        }

        return path;
    }

    /**
     * Return file backup path, if SDCard is valid or null.
     */
    public static String getPersonalDataBackupPath(Context context) {
        String path = getStoragePath(context);
        if (path != null) {
            // Only the path string is built here; the cloudbackup folder itself is not created.
            path = path + File.separator + "cloudbackup";
        }

        return path;
    }

    /**
     * Return application backup path.
     */
    public static String getAppsBackupPath(Context context) {
        String path = getStoragePath(context);
        if (path != null) {
            path = path + File.separator + "App";
        }

        return path;
    }

    public static boolean isSdCardAvailable(Context context) {
        // Besides checking availability, this call creates the ".xcloud" folder when it is
        // missing.
        String path = getStoragePath(context);
        if (path != null) {
            return true;
        }

        return false;
    }

    public static long getAvailableSize(String pathStr) {
        StatFs stat = new StatFs(pathStr);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are widened to long before the multiply, so 4096-byte blocks times
        // 1,000,000 blocks gives 4,096,000,000 without int overflow.
        long size = availableBlocks * blockSize;
        MyLogger.logD(CLASS_TAG, "file remain size = " + size);

        return size;
    }

    public static boolean hasEnoughSpace(Context context) {
        boolean result = false;
        String path = getExternalStoragePath();

        // This checks the storage root rather than the ".xcloud" folder, so it does not create
        // that folder.
        if (path != null && new File(path).exists()) {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long availableMemory = blockSize * availableBlocks;
            // The formatted size is used only in the log line.
            String availableMemorySize = Formatter.formatFileSize(
                    context, availableMemory);
            MyLogger.logI("XCloud","getExternalStorageDirectory path:" + path
                    + " availSize:" + availableMemory + "availableBlocks:"
                    + availableBlocks + " availableMemory" + availableMemorySize);
            // The threshold is in bytes and strict, so exactly 10,000,000 free bytes still returns
            // false.
            if (availableMemory > 10000000) {
                result = true;
            }
        }

        return result;
    }

    public static void showSpaceWarningDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.gprs_warning_title)).setMessage(
                R.string.insufficient_storage_warning).setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // The dialog appears only for an Activity that is not finishing; for any other context it
        // is built but never shown.
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity)context).isFinishing()) {
                    dialog.show();
                }
            }
        }
    }
    
    public static String getSDCardPath() {
        String sdcard = null;
        // The trailing slash is stripped so the path compares equal to mount points, which are
        // listed without one.
        String defaultSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (defaultSDPath.endsWith("/")) {
            defaultSDPath = defaultSDPath.substring(0,defaultSDPath.length()-1);
        }
        BufferedReader reader = null;
        Process mountProcess = null;
        try {
            Runtime exeRuntime = Runtime.getRuntime();
            mountProcess = exeRuntime.exec("mount");
            InputStream mountsInfo = mountProcess.getInputStream();
            InputStreamReader inputstreamreader = new InputStreamReader(mountsInfo);    
            reader = new BufferedReader(inputstreamreader);
            
            String mountInfo = "";
            while ((mountInfo = reader.readLine()) != null) {
                // Lines naming secure or asec mounts are skipped before the filesystem checks.
                if (mountInfo.contains("secure") || mountInfo.contains("asec")) {
                    continue;
                }
                // The second space-separated field is the mount point, so a line such as
                // "/dev/block/vold/179:1 /mnt/sdcard2 vfat rw" yields "/mnt/sdcard2"; "vfat"
                // matches because it contains "fat".
                if (mountInfo.contains("fat") && mountInfo.contains("/mnt/")) {
                    String[] mounts = mountInfo.split(" ");
                    if (mounts!=null && mounts.length > 1) {
                        if (!defaultSDPath.trim().equals(mounts[1].trim())) {
                                // Each later match overwrites this, so the last qualifying line
                                // wins; the primary storage path is never chosen.
                                sdcard = mounts[1];
                        }
                    }
                } else if (mountInfo.contains("fuse") && mountInfo.contains("/mnt/")) {
                    String[] mounts = mountInfo.split(" ");
                    if (mounts!=null && mounts.length > 1) {
                        if (!defaultSDPath.trim().equals(mounts[1].trim())) {
                                sdcard = mounts[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed on every path, including after an
            // exception.
            IoUtils.closeQuietly(reader);
            if (mountProcess != null) {
                mountProcess.destroy();
            }
        }
        return sdcard;
    }
}
