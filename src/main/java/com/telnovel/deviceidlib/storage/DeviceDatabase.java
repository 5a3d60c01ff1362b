package com.telnovel.deviceidlib.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnovel.deviceidlib.DeviceIdSdk;
import com.telnovel.deviceidlib.storage.model.DeviceSqInfo;

public final class DeviceDatabase {

  private DeviceDbHelper helper;
  private SQLiteDatabase database;

  private static String databaseName = "device.db";
  private static int databaseVersion = 1;

  /**
   * DeviceIdSdk's context must already be set. Opening the writable database creates the
   * deviceinfo table on first use.
   */
  public DeviceDatabase() {
    helper = new DeviceDbHelper(DeviceIdSdk.getApplicationContext(),
        databaseName, null, databaseVersion);
    database = helper.getWritableDatabase();
  }

  /**
   * Closes both the database and its helper, so this instance cannot be queried afterwards.
   */
  public final void close() {
    database.close();
    helper.close();
  }


  /**
   * Returns the row with the highest _id, or null when the table is empty.
   */
  public final DeviceSqInfo getLatestDeviceInfo() {
    DeviceSqInfo deviceSqInfo = null;

    Cursor query = database.query(
        "deviceinfo",
        null,
        null,
        null,
        null,
        null,
        "_id DESC");
    query.moveToFirst();

    int count = query.getCount();
    // Only the first row in descending order is read. Every column is taken as a string, including
    // _id, and imei is not read.
    if (count != 0) {

      deviceSqInfo = new DeviceSqInfo();

      deviceSqInfo.setRecordId(query.getString(query.getColumnIndex("_id")));

      deviceSqInfo.setSerialNumber(query.getString(
          query.getColumnIndex("sn")));

      deviceSqInfo.setMacAddress(query.getString(
          query.getColumnIndex("mac")));

      deviceSqInfo.setAndroidId(query.getString(
          query.getColumnIndex("android_id")));

      deviceSqInfo.setGaid(query.getString(
          query.getColumnIndex("gaid")));

      deviceSqInfo.setDeviceId(query.getString(
          query.getColumnIndex("deviceid")));

    }

    query.close();

    return deviceSqInfo;
  }

}
