/*
 * Restores calendar events from calendar.vcs in the backup folder by handing the file to a
 * VCalParser and tracking the parser's callbacks. init counts the events to size the job and
 * builds the parser, and onStart starts the parse. The started, progress, finished and exception
 * callbacks update mCount, the composed tally and a finished flag. mLock and mReceiveFinished are
 * shared with onEnd, which blocks until the parse is marked finished and then closes the parser.
 */
package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.mediatek.vcalendar.VCalParser;
import com.mediatek.vcalendar.VCalStatusChangeOperator;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SDCalendarRestoreComposer extends Composer implements
		VCalStatusChangeOperator {
	private final static String CLASS_TAG = "DataTransfer/CalendarRestoreComposer";
	private int mCount;
	private int mIndex;
	/**
	 * Guards mReceiveFinished: the parser callbacks notify on it and onEnd waits on it.
	 */
	private Object mLock = new Object();
	/**
	 * Set when parsing is over: by the finish or exception callback, by a start that reports zero
	 * events, or when startParse throws.
	 */
	private boolean mReceiveFinished;
	VCalParser mCalParser;
	private final static String COLUMN_ID = "_id";
    private static final Uri calanderEventURI = CalendarContract.Events.CONTENT_URI;

	public SDCalendarRestoreComposer(Context context) {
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
		boolean result = false;
		StringBuilder path = new StringBuilder(mParentFolderPath);
		path.append(File.separator);
		path.append("calendar");
		path.append(File.separator);
		path.append("calendar.vcs");
		File file = new File(path.toString());
		if (null != file && file.exists() && file.isFile()) {
			// The count is taken before the '#' check, so mCount is set even when init goes on to
			// fail.
			mCount = getCalendarEventNum(path.toString());
			// Uri.parse reads '#' as the start of a fragment, so a path holding one is refused.
			if (path.toString().contains("#")) {
				
				return result;
			}
			// Without a context no parser is built, and onStart then falls back to the base start.
			if (mContext != null) {
				mCalParser = new VCalParser(Uri.parse("file://"
						+ path.toString()), mContext, this);
			}
			mIndex = 0;
			mReceiveFinished = false;
			result = true;
		}
		MyLogger.logD(CLASS_TAG, "init():" + result);
		return result;
	}
	
	/**
	 * Counts lines containing END:VEVENT, so a file with two events gives 2, while a file with
	 * none, or one that cannot be opened, gives -1.
	 */
	private int getCalendarEventNum(String filePath) {  
        int count = 0;  
        BufferedReader reader = null;  
        try {  
            reader = new BufferedReader(new FileReader(filePath));  
            String line;  
            while ((line = reader.readLine()) != null) {  
                if (line.contains("END:VEVENT")) {  
                    count++;  
                }  
            }  
        } catch (IOException e) {  
            MyLogger.logE(CLASS_TAG, "getCalendarEventNum read file failed");
        } finally {  
            if (reader != null) {  
                try {  
                    reader.close();  
                } catch (IOException e) {  
                	MyLogger.logE(CLASS_TAG, "getCalendarEventNum close reader failed");
                }  
            }  
        }  
        return (count == 0 ? -1 : count);  
    }
	
	@Override
	public boolean isAfterLast() {
		boolean after = true;
		// A count of -1 means there is nothing to restore, so this reports after-last at once.
		// With mCount 3, mIndex 0 to 2 gives false and 3 gives true.
		if (mCount > -1) {
			if (mIndex < mCount) {
				after = false;
			}
		}
		MyLogger.logD(CLASS_TAG, "isAfterLast():" + after);
		return after;
	}

	@Override
	public final boolean composeOneEntity() {
		boolean result = implementComposeOneEntity();

		return result;
	}

	@Override
	public boolean implementComposeOneEntity() {
		boolean result = true;
        // Composes nothing itself and only advances mIndex, which is what isAfterLast checks.
        MyLogger.logD(CLASS_TAG, "implementComposeOneEntity():" + mIndex++);
		return result;

	}
	/**
     * Deletes all calendar events.
     */
    private boolean deleteAllCalendarEvents(){
        if (mContext != null) {
            try {
                mContext.getContentResolver().delete(calanderEventURI, "_id>0", null);
            } catch (SQLiteCantOpenDatabaseException e) {
            }
        }
        MyLogger.logD(CLASS_TAG, "deleteAllCalendarEvents() and all events will be deleted!");
        return true;
    }

	@Override
	public void onStart() {
		if(mCalParser != null){
			try {
				// If startParse throws, the flag is set so that onEnd does not wait forever.
				mCalParser.startParse();
			} catch (Exception e) {
				Log.i("XCloud","e:" + e.toString());
				mReceiveFinished = true;
			}
		}else
			super.onStart();
		
		
		MyLogger.logD(CLASS_TAG, "onStart()");
	}

	@Override
	public void onEnd() {
		if (mCalParser != null) {
			synchronized (mLock) {
				// The loop re-checks the flag because progress updates also notify on mLock
				// without finishing the parse.
				while (!mReceiveFinished) {
					try {
						mLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			mCalParser.close();
		}
		super.onEnd();
		MyLogger.logD(CLASS_TAG, "onEnd()");
	}

	@Override
	public void vCalOperationCanceled(int cancelStatusCode, int cancelCount) {

	}

	@Override
	public void vCalOperationExceptionOccured(int exceptionCode, int error,
			int errorValue) {
		// A parse error ends the parse: onEnd must not wait for a finish that never comes.
		synchronized (mLock) {
			mReceiveFinished = true;
			mLock.notify();
		}
	}

	@Override
	public void vCalOperationFinished(int statusCode, int status, Object metaData) {
		synchronized (mLock) {
			mReceiveFinished = true;
			mLock.notify();
		}
		
		MyLogger.logD(CLASS_TAG, "vCalOperationFinished():successCnt:"+ statusCode+ ",totalCnt:"+status);
	}

	@Override
	public void vCalOperationStarted(int count) {
		// The base start runs here, once the parser has reported its count, rather than in
		// onStart.
		mCount = count;
		super.onStart();
		// With zero events there is nothing to wait for, so onEnd is released at once.
		if (count == 0) {
			synchronized (mLock) {
				mReceiveFinished = true;
				mLock.notify();
			}
		}
        MyLogger.logD(CLASS_TAG, "vCalOperationStarted():" + count);
		
	}

	@Override
	public void vCalProcessStatusUpdate(int current, int total) {
		// The parser's total replaces the line count taken in init.
		mCount = total;
		synchronized (mLock) {
			// Each progress report counts as one composed entity.
			increaseComposed(true);
			mLock.notify();
		}
		MyLogger.logD(CLASS_TAG, "vCalProcessStatusUpdate():currentCnt:"+ current+ ",totalCnt:"+total);
		
	}
}
