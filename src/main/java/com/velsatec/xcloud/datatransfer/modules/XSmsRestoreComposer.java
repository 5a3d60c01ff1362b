package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;

import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.SmsDatabaseHelper;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.SmsWriteOpUtils;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.presenter.SmsFileToDb;

import java.io.File;
import java.util.ArrayList;

/**
 * Restores the backup database's sms table to the device, one cloud row per compose step. The row
 * is inserted into the inbox or sent provider unless a device message of that type has the same
 * date, body and address.
 */
public class XSmsRestoreComposer extends Composer {

  private static final String CLASS_TAG = "DataTransfer/XSmsRestoreComposer";
  /**
   * Index i holds messages of type i + 1; both the cursor and the insert URI are looked up by
   * cloudType - 1, so the order must stay.
   */
  private static final Uri[] mSmsUriArray = new Uri[] {
      Uri.parse("content://sms/inbox"),
      Uri.parse("content://sms/sent") };
  SQLiteDatabase mDb;
  private Cursor mCloudCursor;
  private Cursor[] mSmsCursorArray = new Cursor[] { null, null };
  /**
   * Number of cloud rows, unlike the backup composer, which counts device messages.
   */
  private int mCount = 0;

  public XSmsRestoreComposer(Context context) {
    super(context);
  }

  @Override
  public int getModuleType() {
    return 2;
  }

  @Override
  public int getCount() {
    return mCount;
  }

  @Override
  public boolean init() {
    boolean result = false;
    DatabaseContext mDBContext = new DatabaseContext(mContext, Utils.getSmsBackupDbPath(mContext));
    SmsDatabaseHelper mDbHelper = new SmsDatabaseHelper(mDBContext);

    if (mDbHelper != null) {
      mDb = mDbHelper.getReadableDatabase();
    }

    MyLogger.logD(CLASS_TAG, "begin init:" + System.currentTimeMillis());
    if (mContext != null) {
      result = false;
      for (int i = 0; i < mSmsUriArray.length; i++) {
        try {
        mSmsCursorArray[i] = mContext.getContentResolver().query(
                mSmsUriArray[i], null, null, null,
                "date ASC");
        } catch (SQLiteCantOpenDatabaseException | SecurityException e) {
        }

        // result is true only if at least one device query returned a cursor; a disk I/O failure
        // on the cloud query below still turns it false.
        if (mSmsCursorArray[i] != null) {
          mSmsCursorArray[i].moveToFirst();
          result = true;
        }
      }
    }

    File oldSmsFile = new File(Utils.getFilePath(mContext, "message"));
    if(oldSmsFile.exists() && (oldSmsFile.length() > 0)) {
      MyLogger.logD(CLASS_TAG, "contact oldContactFile transfer");
      SmsFileToDb.fileToDb(mContext, oldSmsFile);
    }

    try {
      mCloudCursor = mDb.query("sms", null, null, null, null, null, null);
    } catch (SQLiteDiskIOException e) {
      MyLogger.logD(CLASS_TAG, "SQLiteDiskIOException");
      result = false;
    } catch (SecurityException e) {
    }
    if (mCloudCursor != null) {
      mCloudCursor.moveToFirst();
      mCount = Utils.getCursorCount(mCloudCursor);
    }
    MyLogger.logD(CLASS_TAG, "end init:" + System.currentTimeMillis());
    MyLogger.logD(CLASS_TAG, "init():" + result);

    return result;
  }

  @Override
  public boolean isAfterLast() {
    // A missing cloud cursor means there is nothing to restore, so the run ends at once.
    boolean isEnd = true;

    if (mCloudCursor != null) {
      isEnd = mCloudCursor.isAfterLast();
    }
    MyLogger.logD(CLASS_TAG, "isAfterLast():" + isEnd);
    return isEnd;
  }

  @Override
  public boolean implementComposeOneEntity() {
    MyLogger.logI("XCloud", "sms implementComposeOneEntity");
    // Checked on every step, so write access is turned back on if it was reported off between
    // steps.
    if(!SmsWriteOpUtils.isWriteEnabled(mContext.getApplicationContext())){
      SmsWriteOpUtils.setWriteEnabled(mContext.getApplicationContext(), true);
    }

    return diffLocalAndCloudDb();
  }

  /**
   * Inserts only the current cloud row into the provider for its type, then advances. An insert
   * failure is ignored and that row is skipped.
   */
  private void copyCloudToLocal() {
    MyLogger.logI("XCloud", "copyCloudToLocal");
    if (mCloudCursor == null) {
      MyLogger.logI("XCloud", "mCloudCursor is null");
      return;
    } else {
      ContentValues values = new ContentValues();
      ArrayList<String> uids = new ArrayList<>();
      int type = mCloudCursor.getInt(mCloudCursor.getColumnIndex("type"));

      {
        values.clear();
        values.put("address", mCloudCursor
                .getString(mCloudCursor.getColumnIndex("address")));
        values.put("date", mCloudCursor
                .getLong(mCloudCursor.getColumnIndex("date")));
        values.put("read", mCloudCursor
                .getInt(mCloudCursor.getColumnIndex("read")));
        values.put("type", mCloudCursor
                .getInt(mCloudCursor.getColumnIndex("type")));
        values.put("body", mCloudCursor
                .getString(mCloudCursor.getColumnIndex("body")));
        values.put("locked", mCloudCursor
                .getString(mCloudCursor.getColumnIndex("locked")));
        values.put("seen", mCloudCursor
                .getString(mCloudCursor.getColumnIndex("seen")));

        try {
          mContext.getContentResolver().insert(mSmsUriArray[type - 1], values);
        } catch (Exception e) {
        }

        if (mCloudCursor != null) {
          mCloudCursor.moveToNext();
        }
      }
    }
  }

  /**
   * Returns false only when the cloud table has no rows; every other path inserts at most one
   * message, advances the cloud cursor by one and returns true.
   */
  private boolean diffLocalAndCloudDb() {
    boolean isEqual = false;
    MyLogger.logI("XCloud", "sms restore diffLocalAndCloudDb");
    int tmpDbItemNum = Utils.getCursorCount(mCloudCursor);

    if (mCloudCursor == null || (tmpDbItemNum == 0)) {
      MyLogger.logI("XCloud", "mCloudCursor is null");
      return false;
    }

    // With no device messages nothing can match, so the cloud row is inserted without a scan.
    if (!hasLocalData()) {
      copyCloudToLocal();
      isEqual = true;
    } else {
      ContentValues values = new ContentValues();

      long cloudDate = mCloudCursor
              .getLong(mCloudCursor.getColumnIndex("date"));
      String cloudBody = mCloudCursor
              .getString(mCloudCursor.getColumnIndex("body"));
      String cloudAddress = mCloudCursor.getString(mCloudCursor.getColumnIndex("address"));
      int cloudType = mCloudCursor
          .getInt(mCloudCursor.getColumnIndex("type"));

      // type 1 is inbox, type 2 is sent, matching mSmsUriArray
      if (mSmsCursorArray[cloudType - 1] != null) {
        mSmsCursorArray[cloudType - 1].moveToFirst();
      }
      while (mSmsCursorArray[cloudType - 1] != null
              && !mSmsCursorArray[cloudType - 1].isAfterLast()) {
        long deviceData = mSmsCursorArray[cloudType - 1]
                .getLong(mSmsCursorArray[cloudType - 1]
                        .getColumnIndex("date"));
        String deviceBody = mSmsCursorArray[cloudType - 1]
                .getString(mSmsCursorArray[cloudType - 1]
                        .getColumnIndex("body"));
        String deviceAddress = mSmsCursorArray[cloudType - 1]
                .getString(mSmsCursorArray[cloudType - 1]
                        .getColumnIndex("address"));
        // A null cloud body or address becomes "" so equals can be called; a row with a null body
        // is therefore inserted with an empty body.
        if (cloudBody == null) {
          cloudBody = "";
        }
        if (cloudAddress == null) {
          cloudAddress = "";
        }

        if (cloudDate == deviceData && cloudBody.equals(deviceBody) &&
                cloudAddress.equals(deviceAddress)) {
          isEqual = true;
          // Parks the cursor on the last row; the next call rewinds it with moveToFirst.
          mSmsCursorArray[cloudType - 1].moveToLast();
          break;
        }
        mSmsCursorArray[cloudType - 1].moveToNext();
      }

      if (!isEqual) {
        values.clear();
        values.put("address", mCloudCursor
                .getString(mCloudCursor.getColumnIndex("address")));
        values.put("date", cloudDate);
        values.put("read", mCloudCursor
                .getInt(mCloudCursor.getColumnIndex("read")));
        values.put("type", cloudType);
        values.put("body", cloudBody);
        values.put("locked", mCloudCursor
                .getInt(mCloudCursor.getColumnIndex("locked")));
        values.put("seen", mCloudCursor
                .getString(mCloudCursor.getColumnIndex("seen")));

        MyLogger.logI("XCloud", "insert:" + values.getAsString("body"));

        try {
          mContext.getContentResolver().insert(mSmsUriArray[cloudType - 1], values);
        } catch (Exception e) {
        }
      }
      // Advanced whether or not a message was inserted, so a failed insert is not retried.
      if (mCloudCursor != null) {
        mCloudCursor.moveToNext();
      }
    }
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    MyLogger.logD(CLASS_TAG, "onStart()");
  }

  @Override
  public void onEnd() {
    super.onEnd();
    for (Cursor cursor : mSmsCursorArray) {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (mCloudCursor != null) {
      mCloudCursor.close();
    }
    if (mDb != null) {
      mDb.close();
      mDb = null;
    }
    MyLogger.logD(CLASS_TAG, "onEnd()");
  }

  private boolean hasLocalData() {
    boolean hasData = false;

    for (int i = 0; i < mSmsCursorArray.length; i++) {
      int count = Utils.getCursorCount(mSmsCursorArray[i]);
      if (mSmsCursorArray[i] != null && (count > 0)) {
        hasData = true;
        break;
      }
    }
    MyLogger.logI("XCloud", "haslocaldata:" + hasData);
    return hasData;
  }
}
