/*
 * Copies every file listed in one MediaStore collection into mParentFolderPath/<folder>, and
 * subclasses supply only the collection URI, the folder name and the module type. init() queries
 * the DATA column and places the cursor on the first row. Each implementComposeOneEntity() call
 * copies the file of the current row and moves on, and onEnd() closes the cursor. getCount() is
 * the number of rows, which includes rows that are later skipped.
 */
package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the files of one MediaStore collection into a folder under mParentFolderPath, one file
 * per compose call.
 */
abstract class SDMediaBackupComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/SDMediaBackupComposer";
    private final Uri mMediaUri;
    private final String mFolderName;
    private final int mModuleType;
    private Cursor mCursor;

    SDMediaBackupComposer(Context context, Uri mediaUri, String folderName, int moduleType) {
        super(context);
        mMediaUri = mediaUri;
        mFolderName = folderName;
        mModuleType = moduleType;
    }

    @Override
    public int getModuleType() {
        return mModuleType;
    }

    @Override
    public int getCount() {
        // Gives 0 before init() and after onEnd(), because onEnd() closes and clears the cursor.
        return (mCursor != null && !mCursor.isClosed()) ? mCursor.getCount() : 0;
    }

    @Override
    public boolean init() {
        try {
            // If a SecurityException is thrown, mCursor gets no new cursor and init() reports
            // false.
            mCursor = mContext.getContentResolver().query(mMediaUri,
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        } catch (SecurityException e) {
            MyLogger.logI("XCloud", "media SecurityException");
        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor != null;
    }

    @Override
    public boolean isAfterLast() {
        return mCursor == null || mCursor.isAfterLast();
    }

    @Override
    protected boolean implementComposeOneEntity() {
        if (isAfterLast()) {
            return false;
        }
        String path = mCursor.getString(0);
        // The cursor moves before the file is checked or copied, so a skipped or failed row is
        // never tried again.
        mCursor.moveToNext();
        if (path == null || !new File(path).isFile()) {
            // A null path, or one that is not a regular file, is skipped without copying but still
            // reported as success, so the run goes on to the next row.
            return true;
        }
        File dir = new File(mParentFolderPath + File.separator + mFolderName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            // Files with the same name from different folders are given distinct names instead of
            // overwriting each other.
            out = new FileOutputStream(uniqueFile(dir, new File(path).getName()));
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            MyLogger.logE(CLASS_TAG, "copy " + path + " failed:" + e.toString());
            // On a read or write error this row is lost, because the cursor has already moved past
            // it.
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                MyLogger.logE(CLASS_TAG, "close failed");
            }
        }
    }

    /**
     * Adds _1, _2 and so on before the extension until the name is free. If IMG.jpg and IMG_1.jpg
     * exist, the result is IMG_2.jpg. With dot > 0, a name such as ".nomedia" has no extension and
     * becomes ".nomedia_1", and "a.tar.gz" becomes "a.tar_1.gz".
     */
    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + ext);
        }
        return file;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        if (mCursor != null) {
            mCursor.close();
            // After this, getCount() returns 0 and isAfterLast() returns true.
            mCursor = null;
        }
    }
}
