/*
 * Restores calendar events by passing the backup file calendar/calendar.vcs to a VCalParser, which
 * reports back through the status-change callbacks. init counts the events in the file and builds
 * the parser. onStart starts parsing. The callbacks replace mCount with the parser's totals and
 * report progress through increaseComposed. onEnd waits on mLock until a finish or error callback,
 * a zero total or a failed start sets mReceiveFinished, and then closes the parser.
 * implementComposeOneEntity only advances mIndex and writes no event data itself.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.mediatek.vcalendar.VCalParser;
import com.mediatek.vcalendar.VCalStatusChangeOperator;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CalendarRestoreComposer extends Composer implements VCalStatusChangeOperator {

    private static final String CLASS_TAG = "DataTransfer/CalendarRestoreComposer";
    private static final Uri calanderEventURI = CalendarContract.Events.CONTENT_URI;
    private static final String COLUMN_ID = "_id";
    /**
     * Event total. It is -1 when the file has no END:VEVENT line, which isAfterLast treats as
     * finished. It is overwritten by the parser's totals once parsing starts.
     */
    private int mCount;
    /**
     * Advanced only by implementComposeOneEntity and compared against mCount in isAfterLast.
     */
    private int mIndex;
    private Object mLock = new Object();
    VCalParser mCalParser;
    /**
     * Guarded by mLock. onEnd blocks until this is true.
     */
    private boolean mReceiveFinished;

    public CalendarRestoreComposer(Context context) {
        super(context);
    }

    @Override
    public int getModuleType() {
        return 8;
    }

    @Override
    public int getCount() {
        MyLogger.logD(CLASS_TAG, "getCount():" + mCount);
        return mCount;
    }

    @Override
    public boolean init() {
        boolean ret = false;
        // For example, a parent folder of /sdcard/backup gives
        // /sdcard/backup/calendar/calendar.vcs.
        String fileName = mParentFolderPath + File.separator + "calendar" + File.separator + "calendar.vcs";
        File cVcsFile = new File(fileName);
        if (cVcsFile.exists() && cVcsFile.isFile()) {
            // The count is taken before the '#' check below, so mCount is set even when init
            // returns false.
            mCount = getCalendarEventNum(fileName);
            // A path containing '#' makes init fail before any parser is built.
            if (fileName.contains("#")) {
                return ret;
            } 
            if (mContext != null) {
                // With no context the parser stays null: onStart falls back to super.onStart and
                // onEnd does not wait.
                mCalParser = new VCalParser(Uri.parse("file://" + fileName), mContext, this);
            }
            mIndex = 0;
            mReceiveFinished = false;
            ret = true;
        }
        MyLogger.logD(CLASS_TAG, "init():" + ret);
        return ret;
    }

    /**
     * Counts the lines containing END:VEVENT, so a file with three events gives 3. If reading
     * fails, the matches found so far are kept.
     */
    private int getCalendarEventNum(String fileName) {
        FileReader fReader = null;
        int count = 0;
        try {
            fReader = new FileReader(fileName);
            BufferedReader bReader = new BufferedReader(fReader);
            String line = null;
            while ((line = bReader.readLine()) != null) {
                if (line.contains("END:VEVENT")) {
                    count++;
                }
            }
        } catch (IOException e) {
            MyLogger.logE(CLASS_TAG, "getCalendarEventNum read file failed");
        } finally {
            if (fReader != null) {
                try {
                    fReader.close();
                } catch (IOException e) {
                    MyLogger.logE(CLASS_TAG, "getCalendarEventNum close reader failed");
                }
            }
        }
        // Zero matches become -1, so isAfterLast reports the end at once through its mCount <= -1
        // test.
        if (count == 0) {
            return -1;
        } else {
            return count;
        }
    }

    @Override
    public boolean isAfterLast() {
        boolean ret = false;
        // For example, with mCount 3 this is true once mIndex reaches 3.
        if (mCount <= -1 || mIndex >= mCount) {
            ret = true;
        }
        MyLogger.logD(CLASS_TAG, "isAfterLast():" + ret);
        return ret;
    }

    @Override
    public final boolean composeOneEntity() {
        return implementComposeOneEntity();
    }

    @Override
    public boolean implementComposeOneEntity() {

        // The post-increment logs the old index and then advances it by one.
        MyLogger.logD(CLASS_TAG, "implementComposeOneEntity():" + (mIndex++));
        return true;
    }

    private boolean deleteAllCalendarEvents() {
        if (mContext != null) {
            try {
                mContext.getContentResolver().delete(calanderEventURI, COLUMN_ID + ">0", null);
            } catch (SQLiteCantOpenDatabaseException e) {
            }
        }
        MyLogger.logD(CLASS_TAG, "deleteAllCalendarEvents() and all events will be deleted!");
        return true;
    }

    @Override
    public void onStart() {
        if (mCalParser != null) {
            try
            {
                mCalParser.startParse();
            }
            catch (Exception e)
            {
                Log.i("XCloud","e:"+e.toString());
                // A failed start will bring no finish callback, so the flag is set here to keep
                // onEnd from blocking forever.
                mReceiveFinished = true;
            }
        } else {
            // super.onStart runs here only when there is no parser. With a parser, it runs in
            // vCalOperationStarted instead.
            super.onStart();
        }
        MyLogger.logD(CLASS_TAG, "onStart()");
    }

    @Override
    public void onEnd() {
        if (mCalParser != null) {
            synchronized (mLock) {
                // Checked under the lock so a finish signalled meanwhile is not missed
                while (!mReceiveFinished) {
                    try {
                        // The wait is woken by notify from the callbacks. The loop re-checks the
                        // flag, because progress updates also notify without finishing.
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The parser is closed only after the wait loop has seen the finish.
            mCalParser.close();
        }
        super.onEnd();
        MyLogger.logD(CLASS_TAG, "onEnd()");
    }

    @Override
    public void vCalOperationCanceled(int finishedCnt, int totalCnt) {

    }

    @Override
    public void vCalOperationExceptionOccured(int finishedCnt, int totalCnt, int type) {
        // A parse error ends the parse: onEnd must not wait for a finish that never comes.
        synchronized (mLock) {
            mReceiveFinished = true;
            mLock.notify();
        }
    }

    @Override
    public void vCalOperationFinished(int successCnt, int totalCnt, Object extra) {
        synchronized (mLock) {
            mReceiveFinished = true;
            mLock.notify();
        }
        MyLogger.logD(CLASS_TAG, "vCalOperationFinished():successCnt:" + successCnt + ",totalCnt:" + totalCnt);
    }

    @Override
    public void vCalOperationStarted(int total) {
        // The parser's total replaces the count taken from END:VEVENT lines.
        mCount = total;
        super.onStart();
        // A zero total is treated as finished at once, so onEnd does not wait.
        if (total == 0) {
            synchronized (mLock) {
                mReceiveFinished = true;
                mLock.notify();
            }
        }
        MyLogger.logD(CLASS_TAG, "vCalOperationStarted():" + total);
    }

    @Override
    public void vCalProcessStatusUpdate(int currentCnt, int totalCnt) {
        // Each status update refreshes the total and counts one composed entry. The notify only
        // wakes onEnd to re-check the flag.
        mCount = totalCnt;
        synchronized (mLock) {
            increaseComposed(true);
            mLock.notify();
        }
        MyLogger.logD(CLASS_TAG, "vCalProcessStatusUpdate():currentCnt:" + currentCnt + ",totalCnt:" + totalCnt);
    }
}
