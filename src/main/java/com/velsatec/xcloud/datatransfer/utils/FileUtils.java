package com.velsatec.xcloud.datatransfer.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;

/**
 * File helpers of the transfer engine.
 */
public class FileUtils {
    private static final String TAG = "DataTransfer/FileUtils";

    /**
     * Hands every file under path (the folder itself or a single file) to the media scanner, so
     * the backup files show up over MTP. A missing path scans nothing.
     */
    public static void scanPathforMediaStore(String path, Context context) {
        if (path == null || context == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        collectFiles(new File(path), paths);
        MyLogger.logD(TAG, "scanPathforMediaStore " + path + " files:" + paths.size());
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, null);
        }
    }

    private static void collectFiles(File file, ArrayList<String> paths) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFiles(child, paths);
                }
            }
        } else if (file.isFile()) {
            paths.add(file.getAbsolutePath());
        }
    }
}
