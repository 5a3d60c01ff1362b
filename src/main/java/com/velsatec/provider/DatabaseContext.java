/*
 * Wraps a Context so that an SQLiteOpenHelper given it keeps its database files in a chosen
 * directory. getDatabasePath builds the path and creates an empty file if needed. It returns null
 * when external storage is not mounted or the file cannot be created. Both openOrCreateDatabase
 * overrides open that path, and they return null instead of a database in those cases.
 */
package com.velsatec.provider;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {
    private static final String TAG = "DatabaseContext";
    /**
     * The directory is joined with File.separator and the database name, so a directory /x and the
     * name a.db give /x/a.db.
     */
    private String mDirPath;

    public DatabaseContext(Context base, String dirPath) {
        super(base);
        this.mDirPath = dirPath;
        Log.d(TAG, "DatabaseContext mDirpath: " + dirPath);
    }

    public File getDatabasePath(String name) {
        File result = null;
        // Only the mounted state counts. A read-only or removed storage state leads to a null
        // result.
        if (android.os.Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            Log.d(TAG, "SD卡存在，请加载SD卡");
            String dbPath = mDirPath + File.separator + name;
            Log.d(TAG, "dbPath: " + name);
            boolean isFileCreatedSuccess = false;
            File dbFile = new File(dbPath);

            // An empty file is created up front, and SQLite then opens it as a new database. If
            // createNewFile throws or returns false, the method returns null.
            if (!dbFile.exists()) {
                try {
                    isFileCreatedSuccess = dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isFileCreatedSuccess = true;
            }
            if (isFileCreatedSuccess) {
                result = dbFile;
            } else {
                result = null;
            }
        } else {
            Log.e(TAG, "SD卡不存在");
            result = null;
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File file = getDatabasePath(name);
        SQLiteDatabase result = null;
        if (file != null) {
            // Only the resolved file is used to open the database. The mode and factory arguments
            // play no part, and a null file yields a null database.
            result = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        File file = getDatabasePath(name);
        SQLiteDatabase result = null;
        if (file != null) {
            // Like the three-argument form, this opens only the resolved file. The errorHandler
            // argument plays no part here.
            result = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return result;
    }
}
