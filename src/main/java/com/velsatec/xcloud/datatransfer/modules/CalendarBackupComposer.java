/*
 * Writes the calendar's non-deleted events to calendar/calendar.vcs under mParentFolderPath. init
 * opens the event cursor and the VCalComposer. onStart creates the folder, opens the file and
 * writes the vCalendar head. Each compose call appends one VEVENT and advances, and closeFile adds
 * the end and closes the file after the last event or at onEnd, whichever comes first. mWriter is
 * null whenever the file is not open, and each step checks it.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.provider.CalendarContract;

import com.mediatek.vcalendar.VCalComposer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Backs up the calendar events into calendar/calendar.vcs under mParentFolderPath, one event per
 * compose call. CalendarRestoreComposer reads the file back through VCalParser.
 */
public class CalendarBackupComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/CalendarBackupComposer";
    private Cursor mCursor;
    private VCalComposer mVCalComposer;
    private Writer mWriter;

    public CalendarBackupComposer(Context context) {
        super(context);
    }

    @Override
    public int getModuleType() {
        // Same value as ModuleType.TYPE_CALENDAR, whose folder name matches the one onStart
        // creates.
        return 8;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mCursor != null && !mCursor.isClosed()) {
            count = mCursor.getCount();
        }
        MyLogger.logD(CLASS_TAG, "getCount():" + count);
        return count;
    }

    @Override
    public boolean init() {
        boolean result = false;
        try {
            mCursor = mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null,
                    CalendarContract.Events.DELETED + "=0", null, null);
        } catch (SQLiteCantOpenDatabaseException | SecurityException e) {
            MyLogger.logI("XCloud", "calendar query failed:" + e.toString());
        }
        // A failed query leaves mCursor null here, so init returns false, onStart opens no file
        // and isAfterLast reports true.
        if (mCursor != null) {
            // With no events, moveToFirst leaves the cursor after the last row, so no entity is
            // composed and the file gets only the head and the end.
            mCursor.moveToFirst();
            result = true;
        }
        mVCalComposer = new VCalComposer(mContext);
        MyLogger.logD(CLASS_TAG, "init():" + result);
        return result;
    }

    @Override
    public boolean isAfterLast() {
        boolean result = true;
        if (mCursor != null) {
            result = mCursor.isAfterLast();
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCursor == null) {
            return;
        }
        File dir = new File(mParentFolderPath + File.separator + "calendar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // Each backup replaces the previous file.
            mWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(new File(dir, "calendar.vcs")), "UTF-8"));
            mWriter.write(mVCalComposer.getVCalHead());
        } catch (IOException e) {
            MyLogger.logE(CLASS_TAG, "open calendar.vcs failed:" + e.toString());
            // A null writer makes each later compose call return false and closeFile do nothing.
            mWriter = null;
        }
    }

    @Override
    protected boolean implementComposeOneEntity() {
        if (mCursor == null || mCursor.isAfterLast() || mWriter == null) {
            return false;
        }
        boolean result = false;
        try {
            mWriter.write(mVCalComposer.composeVEvent(mCursor));
            result = true;
        } catch (IOException e) {
            MyLogger.logE(CLASS_TAG, "write event failed:" + e.toString());
        }
        // The cursor moves on even when the write failed, so one bad event is counted as failed
        // and the next one is tried.
        mCursor.moveToNext();
        // The file is complete with the last event, before the backup reads its size and uploads it.
        if (mCursor.isAfterLast()) {
            closeFile();
        }
        return result;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Does nothing when the last event already closed the file, because closeFile nulled
        // mWriter.
        closeFile();
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    /** Writes the vCalendar end and closes the file, once. */
    private void closeFile() {
        if (mWriter != null) {
            try {
                mWriter.write(mVCalComposer.getVCalEnd());
                mWriter.close();
            } catch (IOException e) {
                MyLogger.logE(CLASS_TAG, "close calendar.vcs failed:" + e.toString());
            }
            mWriter = null;
        }
    }
}
