package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemProperties;

import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.NotebookDatabaseHelper;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

/**
 * Restores live NotebookRecorder rows into the notebook provider, one row per
 * implementComposeOneEntity call. A row is skipped when a note with the same title+note already
 * exists.
 */
public class NoteBookRestoreComposer extends Composer {
	private DatabaseContext mDBContext;
	private SQLiteDatabase mDatabase;
	private NotebookDatabaseHelper mHelper;
	 private Uri uri;
	private static final String CLASS_TAG = "DataTransfer/NoteBookRestoreComposer";
	private Cursor mCursor;
	private String myCon;
	private String sysCon;
	private static final String COLUMN_NAME_ID = "_id";
	private static final String COLUMN_NAME_TITLE = "title";
	private static final String COLUMN_NAME_NOTE = "note";
	private static final String COLUMN_NAME_CREATED = "created";
	private static final String COLUMN_NAME_MODIFIED = "modified";
    private static final String COLUMN_NAME_GROUP = "notegroup";
    /**
     * Same authority selection as the backup side: "1" means the mediatek provider.
     */
    private static final boolean notebookN_O = "1".equals(SystemProperties.get("ro.notebook_n_to_o_support"));
	public NoteBookRestoreComposer(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mCursor != null && !mCursor.isClosed())
			count = Utils.getCursorCount(mCursor);
		MyLogger.logD(CLASS_TAG, "getCount():" + count);	
		return count;
	}

	@Override
	public int getModuleType() {
		return 256;
	}

	@Override
	public boolean init() {
		boolean ls_result = true;
		mDBContext = new DatabaseContext(mContext,Utils.getNotebookBackupDbPath(mContext));
		mHelper = new NotebookDatabaseHelper(mDBContext);
		mDatabase = mHelper.getReadableDatabase();
		String[] whereArgs = new String[1];
		whereArgs[0] = "0";
		try {
			if (mDatabase!= null) {
				// Rows flagged recycle=1 are left out of the restore.
				mCursor = mDatabase.query("NotebookRecorder", null,"recycle"+"=?", whereArgs,null, null, null);
			}

		} catch (SecurityException e) {
			MyLogger.logI("XCloud", "notebook SecurityException");
			ls_result = false;
		}

		// ls_result stays true even when there is no database or cursor. In that case getCount()
		// is 0 and isAfterLast() is true, so nothing is restored.
		if (mCursor != null)
			mCursor.moveToFirst();
		return ls_result;
	}

    @Override
    public boolean isAfterLast() {
        boolean result = true;
        if (mCursor != null)
            result = mCursor.isAfterLast();
        MyLogger.logD(CLASS_TAG, "isAfterLast():" + result);
        return result;
    }

	@Override
	protected boolean implementComposeOneEntity() {
		ContentValues values;
		if (mCursor != null && !mCursor.isAfterLast()) {
			values = new ContentValues();
	        final String title = mCursor.getString(mCursor
	        		.getColumnIndex(COLUMN_NAME_TITLE));
	        final String note = mCursor.getString(mCursor
	        		.getColumnIndex(COLUMN_NAME_NOTE));
	        final String created = mCursor.getString(mCursor
	        		.getColumnIndex(COLUMN_NAME_CREATED));
	        final long modified = mCursor.getLong(mCursor
	        		.getColumnIndex(COLUMN_NAME_MODIFIED));
	        final int group = mCursor.getInt(mCursor
	        		.getColumnIndex(COLUMN_NAME_GROUP));
	        
			sysCon = title+note;
			values.put(COLUMN_NAME_TITLE, title);
			values.put(COLUMN_NAME_NOTE, note);
			values.put(COLUMN_NAME_CREATED, created);
	        values.put(COLUMN_NAME_MODIFIED, modified);
	        values.put(COLUMN_NAME_GROUP, group);
	        Cursor localCursor;
	        if (notebookN_O) {
				this.uri = Uri.parse("content://com.mediatek.notebook.NotePad/notes");
			} else {
				this.uri = Uri.parse("content://com.transsion.notebook.NotePad/notes");
			}
	        try{
	        	  localCursor = mContext.getContentResolver().query(uri,null,null,null,null);
		          // On these early returns mCursor is not advanced and stays on the same row.
		          if (localCursor == null) return false;
		          localCursor.moveToFirst();
	        }catch (SecurityException e) {
				return false;
			}
	      
	      while (!localCursor.isAfterLast()) {
	    	  myCon = localCursor.getString(localCursor
						.getColumnIndex(COLUMN_NAME_TITLE))
						+ localCursor.getString(localCursor
						.getColumnIndex(COLUMN_NAME_NOTE));
	    	 if (myCon.equals(sysCon)) {
					break;
			}
	    	 localCursor.moveToNext();
	      }
	      // No title+note match, so the note is inserted. Only title, note, created, modified and
	      // notegroup are sent; updated, recycle and type are not.
	      if (localCursor.isAfterLast()) {
	    	  try {
	    		  mContext.getContentResolver().insert(uri, values);
			  } catch (SecurityException e) {
				  return false;
			  }
			}
	        mCursor.moveToNext();
	        if(localCursor != null){ 
	        	localCursor.close();	
		        }
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onEnd() {
		super.onEnd();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
		if (mDatabase != null) {
			mDatabase = null;
		}
	}

}
