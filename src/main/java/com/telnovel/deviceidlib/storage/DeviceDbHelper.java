package com.telnovel.deviceidlib.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnovel.deviceidlib.logging.Logger;

public class DeviceDbHelper extends SQLiteOpenHelper {

  private final String TAG = DeviceDbHelper.class.getSimpleName();

  /**
   * The factory argument is ignored. Null is always passed, so the default cursor factory is used.
   */
  public DeviceDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
    super(context, name, null, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // IF NOT EXISTS lets onUpgrade reuse this statement right after dropping the table.
    String sql = "CREATE TABLE IF NOT EXISTS deviceinfo(_id integer primary key," +
            "imei varchar," +
            "sn varchar," +
            "mac varchar," +
            "android_id varchar," +
            "gaid varchar," +
            "deviceid varchar)";
    db.execSQL(sql);
    Logger.info(TAG, "onCreate");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    String sql = "DROP TABLE IF EXISTS deviceinfo";
    db.execSQL(sql);

    onCreate(db);
    Logger.info(TAG, "onUpgrade");
  }
}
