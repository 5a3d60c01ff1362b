/*
 * Keeps a separate backup SQLite database in step with the device's SMS inbox and sent folders,
 * and moves backup rows that no longer exist on the device into a recycle table. init opens the
 * backup database, queries both provider folders oldest first, hands any legacy message file to
 * SmsFileToDb and opens a cursor over the backup "sms" table. The caller then calls
 * implementComposeOneEntity until isAfterLast is true, and each call handles one backup row. When
 * the last backup row has been passed and anything differed, the backup table is emptied and
 * refilled from the device. Cursor positions are the state shared across calls, and onEnd closes
 * them all along with the helper.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.text.TextUtils;

import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.SmsDatabaseHelper;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.presenter.SmsFileToDb;

import java.io.File;

public class XSmsBackupComposer extends Composer {

  private static final String CLASS_TAG = "DataTransfer/XSmsBackupComposer";
  /**
   * The order matters: index 0 holds inbox rows and index 1 holds sent rows, and
   * diffLocalAndCloudDb selects a cursor with the message type minus one.
   */
  private static final Uri[] mSmsUriArray = new Uri[] {
      Uri.parse("content://sms/inbox"),
      Uri.parse("content://sms/sent") };
  DatabaseContext mDbContext;
  SmsDatabaseHelper mDbHelper;
  SQLiteDatabase mDb;
  /**
   * Cursor over the backup "sms" table, moved forward one row per compose call; when it is null or
   * empty, the backup is treated as empty.
   */
  private Cursor mCloudCursor;
  /**
   * Set once any backup row is not found on the device and never cleared, so the final step
   * rewrites the backup table even when the row counts match.
   */
  private boolean hasRemoveData = false;
  private Cursor[] mSmsCursorArray = new Cursor[] { null, null };
  /**
   * Sum of the row counts of both device cursors, added up in init and compared with the backup
   * row count once the last backup row is reached.
   */
  private int mCount = 0;

  public XSmsBackupComposer(Context context) {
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

  /**
   * Opens the backup database and queries the local and the cloud SMS
   * cursors.
   *
   * @return Returns true for success, false for failure.
   */
  @Override
  public boolean init() {
    boolean result = false;

    mDbContext = new DatabaseContext(mContext, Utils.getSmsBackupDbPath(mContext));
    mDbHelper = new SmsDatabaseHelper(mDbContext);
    if (mDbHelper != null) {
      mDb = mDbHelper.getReadableDatabase();
    }

    if (mDb != null) {

      if (mContext != null) {
        result = true;
        // Each query can change result, so the outcome follows the last folder: if inbox fails but
        // sent returns a cursor the result is true, and if sent throws the result is false.
        for (int i = 0; i < mSmsUriArray.length; i++) {
          try {
          mSmsCursorArray[i] = mContext.getContentResolver().query(
                  mSmsUriArray[i], null, null, null,
                  "date ASC");
          } catch (SQLiteCantOpenDatabaseException e) {
            MyLogger.logI("XCloud", "sms SQLiteCantOpenDatabaseException");
            result = false;
          } catch (Exception e) {
            result = false;
          }

          if (mSmsCursorArray[i] != null) {
            // Each device cursor starts on its first row, and its rows are added to the total
            // count.
            mSmsCursorArray[i].moveToFirst();
            mCount = mCount + Utils.getCursorCount(mSmsCursorArray[i]);
            result = true;
          }
        }
      } else {
        result = true;
      }

      // A non-empty file at the legacy message path is handed to SmsFileToDb before the backup
      // table is queried.
      File oldSmsFile = new File(Utils.getFilePath(mContext, "message"));
      if(oldSmsFile.exists() && (oldSmsFile.length() > 0)) {
        MyLogger.logD(CLASS_TAG, "sms oldSmsFile transfer");
        SmsFileToDb.fileToDb(mContext, oldSmsFile);
      }

      try {
        if (mDb != null) {
          try {
            // A read-only or security error leaves mCloudCursor null, which the later steps treat
            // as an empty backup.
            mCloudCursor = mDb.query("sms", null, null, null, null, null, null);
          } catch (SQLiteReadOnlyDatabaseException | SecurityException e) {
          }
          if (mCloudCursor != null) {
            mCloudCursor.moveToFirst();
          }
        }
      } catch (android.database.sqlite.SQLiteDiskIOException e) {
        MyLogger.logD(CLASS_TAG, "sms SQLiteDiskIOException");
      }
      MyLogger.logD(CLASS_TAG, "init():" + result + ",count:" + getCount());
    }

    return result;
  }

  /**
   * Determine if there are no more entries to compose.
   *
   * @return Returns true if the cloud cursor, or every local cursor when the
   * cloud database is empty, is after its last row.
   */
  @Override
  public boolean isAfterLast() {
    boolean isEnd = false;
    // When the backup has rows, iteration follows the backup cursor. Otherwise the work is
    // finished only when every device cursor is past its end, which copyLocalToCloudDb brings
    // about in a single call. With no device rows either, there is nothing to do.
    int tmpDbItemNum = Utils.getCursorCount(mCloudCursor);

    if (mCloudCursor != null && (tmpDbItemNum > 0)) {
      isEnd = mCloudCursor.isAfterLast();
    } else {
      if (hasLocalData()) {
        isEnd = true;
        for (Cursor cursor : mSmsCursorArray) {
          if (cursor != null) {
            if (!cursor.isAfterLast()) {
              isEnd = false;
              break;
            }
          }
        }
      } else {
        isEnd = true;
      }
    }
    MyLogger.logD(CLASS_TAG, "sms isAfterLast():" + isEnd);
    return isEnd;
  }

  @Override
  public boolean implementComposeOneEntity() {
    MyLogger.logI("XCloud", "implementComposeOneEntity");
    return diffLocalAndCloudDb();
  }

  @Override
  public final void onStart() {
    super.onStart();
  }

  @Override
  public final void onEnd() {
    super.onEnd();

    // Closes the device cursors, then the backup cursor, then the helper that owns mDb.
    for (Cursor cursor : mSmsCursorArray) {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (mCloudCursor != null) {
      mCloudCursor.close();
    }
    if (mDbHelper != null) {
      mDbHelper.close();
    }
  }

  /**
   * Rewinds each device cursor and inserts every row into the backup "sms" table. This leaves all
   * device cursors past their end, which is what makes isAfterLast report completion when the
   * backup started empty. A read-only error skips the row without any log.
   */
  private void copyLocalToCloudDb() {
    MyLogger.logI("XCloud", "copyLocalToCloudDb");
    if (mDb != null) {
      if (mSmsCursorArray == null) {
        MyLogger.logI("XCloud", "mSmsCursorArray is null");
        return;
      } else {
        ContentValues values = new ContentValues();
        for (int i = 0; i < mSmsCursorArray.length; i++) {

          if (mSmsCursorArray[i] != null) {
            mSmsCursorArray[i].moveToFirst();
            while (!mSmsCursorArray[i].isAfterLast()) {
              // A single ContentValues is reused for every row, so it is cleared first to keep
              // fields from the previous row out of the insert.
              values.clear();
              values.put(
                      "thread_id",
                      mSmsCursorArray[i]
                              .getString(mSmsCursorArray[i]
                                      .getColumnIndex("thread_id")));
              values.put(
                      "address",
                      mSmsCursorArray[i]
                              .getString(mSmsCursorArray[i]
                                      .getColumnIndex("address")));
              values.put(
                      "date",
                      mSmsCursorArray[i]
                              .getLong(mSmsCursorArray[i]
                                      .getColumnIndex("date")));
              values.put(
                      "read",
                      mSmsCursorArray[i]
                              .getInt(mSmsCursorArray[i]
                                      .getColumnIndex("read")));
              values.put(
                      "type",
                      mSmsCursorArray[i]
                              .getInt(mSmsCursorArray[i]
                                      .getColumnIndex("type")));
              values.put(
                      "body",
                      mSmsCursorArray[i]
                              .getString(mSmsCursorArray[i]
                                      .getColumnIndex("body")));
              values.put(
                      "locked",
                      mSmsCursorArray[i]
                              .getInt(mSmsCursorArray[i]
                                      .getColumnIndex("locked")));
              values.put(
                      "sub_id",
                      mSmsCursorArray[i]
                              .getLong(mSmsCursorArray[i]
                                      .getColumnIndex("sub_id")));
              values.put(
                      "seen",
                      mSmsCursorArray[i]
                              .getString(mSmsCursorArray[i]
                                      .getColumnIndex("seen")));

              if (mDb != null) {
                try {
                  mDb.insert("sms", null, values);
                } catch (SQLiteReadOnlyDatabaseException e) {
                }
              }
              mSmsCursorArray[i].moveToNext();
            }
          }
        }
      }
    }
  }

  /**
   * True as soon as either folder cursor exists and has at least one row.
   */
  private boolean hasLocalData() {
    boolean hasData = false;

    for (int i = 0; i < mSmsCursorArray.length; i++) {
      int count = Utils.getCursorCount(mSmsCursorArray[i]);
      if (mSmsCursorArray[i] != null && (count > 0)) {
        hasData = true;
        break;
      }
    }
    return hasData;
  }

  /**
   * Handles one step and returns true, except when there is no backup database. With no device
   * messages, the current backup row is recycled. With an empty backup, all device rows are copied
   * at once. Otherwise the current backup row is looked for on the device.
   */
  private boolean diffLocalAndCloudDb() {
    boolean isEqual = false;

    MyLogger.logI("XCloud", "diffLocalAndCloudDb");
    if (mDb == null) {
      return isEqual;
    }

    if (!hasLocalData()) {
      copyCloudDataToRecyclebin();
      isEqual = true;
    } else {
      int tmpDbItemNum = Utils.getCursorCount(mCloudCursor);

      if (mCloudCursor == null || (tmpDbItemNum == 0)) {
        MyLogger.logI("XCloud", "mCloudCursor is null");
        copyLocalToCloudDb();
        isEqual = true;
        return isEqual;
      }
      ContentValues values = new ContentValues();

      // A backup row counts as present on the device only when both its date and its body match a
      // device row in the folder of the same type.
      long cloudDate = mCloudCursor
              .getLong(mCloudCursor.getColumnIndex("date"));
      String cloudBody = mCloudCursor
              .getString(mCloudCursor.getColumnIndex("body"));
      int cloudType = mCloudCursor
          .getInt(mCloudCursor.getColumnIndex("type"));

      // type 1 is inbox, type 2 is sent, matching mSmsUriArray
      if (mSmsCursorArray[cloudType - 1] != null) {
        // The matching folder is scanned again from the start on every call, so each backup row
        // costs a full pass over that folder.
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

        if (cloudDate == deviceData && TextUtils.equals(deviceBody, cloudBody)) {
          isEqual = true;
          // Moving to the last row and then past it parks the cursor at its end. The next call
          // rewinds it again with moveToFirst.
          mSmsCursorArray[cloudType - 1].moveToLast();
          mSmsCursorArray[cloudType - 1].moveToNext();
          break;
        }

        mSmsCursorArray[cloudType - 1].moveToNext();
      }

      if (!isEqual) {
        // A backup row with no device match is copied into recycle_sms, stamped with the current
        // date, and the flag is set so that the backup is rebuilt at the end.
        hasRemoveData = true;
        values.clear();
        values.put(
                "thread_id",
                mCloudCursor.getString(mCloudCursor
                        .getColumnIndex("thread_id")));
        values.put(
                "address",
                mCloudCursor.getString(mCloudCursor
                        .getColumnIndex("address")));
        values.put(
                "date",
                mCloudCursor.getLong(mCloudCursor
                        .getColumnIndex("date")));
        values.put(
                "read",
                mCloudCursor.getInt(mCloudCursor
                        .getColumnIndex("read")));
        values.put("type",
                mCloudCursor.getInt(mCloudCursor
                        .getColumnIndex("type")));
        values.put(
                "body",
                mCloudCursor.getString(mCloudCursor
                        .getColumnIndex("body")));
        values.put(
                "locked",
                mCloudCursor.getInt(mCloudCursor
                        .getColumnIndex("locked")));
        values.put(
                "sub_id",
                mCloudCursor.getLong(mCloudCursor
                        .getColumnIndex("sub_id")));
        values.put(
                "seen",
                mCloudCursor.getString(mCloudCursor
                        .getColumnIndex("seen")));
        values.put("recycle_date", Utils.getCurrentDate());

        if (mDb != null) {
          try {
            mDb.insert("recycle_sms", null, values);
          } catch (SQLiteReadOnlyDatabaseException e) {
          }
        }
      }

      // Only here does the backup cursor move forward, so each compose call uses up exactly one
      // backup row.
      mCloudCursor.moveToNext();

      if (mCloudCursor.isAfterLast()) {
        // For example, 5 backup rows that all matched against 5 device rows leave the table
        // unchanged. If the device has 6 rows (5 matching and 1 new), the counts differ, so the
        // table is emptied and all 6 device rows are copied in.
        if ((tmpDbItemNum == mCount && !hasRemoveData)) {
          MyLogger.logI("XCloud", "all sms data is same");
        } else {
          if (mDb != null) {
            try {
              mDb.delete("sms", null, null);
            } catch (SQLiteReadOnlyDatabaseException e) {
            }
          }
          copyLocalToCloudDb();
        }
      }
    }

    return true;
  }

  /**
   * Used when the device has no messages: each call moves the current backup row into recycle_sms
   * and advances the cursor.
   */
  private void copyCloudDataToRecyclebin() {
    if (mDb == null) {
      return;
    }
    int tmpDbItemNum = Utils.getCursorCount(mCloudCursor);

    if (mCloudCursor == null || (tmpDbItemNum == 0)) {
      return;
    } else {
      ContentValues values = new ContentValues();
      values.put("thread_id", mCloudCursor
              .getString(mCloudCursor.getColumnIndex("thread_id")));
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
              .getInt(mCloudCursor.getColumnIndex("locked")));
      values.put("sub_id", mCloudCursor
              .getLong(mCloudCursor.getColumnIndex("sub_id")));
      values.put("seen", mCloudCursor
              .getString(mCloudCursor.getColumnIndex("seen")));
      values.put("recycle_date", Utils.getCurrentDate());

      if (mDb != null) {
        try {
          mDb.insert("recycle_sms", null, values);
        } catch (SQLiteReadOnlyDatabaseException e) {
        }
      }

      mCloudCursor.moveToNext();
      // Once the last backup row has been recycled, the backup "sms" table is emptied, which
      // mirrors a device that has no messages.
      if (mCloudCursor.isAfterLast()) {
        try {
          mDb.delete("sms", null, null);
        } catch (android.database.sqlite.SQLiteReadOnlyDatabaseException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
