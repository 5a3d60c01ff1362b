package com.telnovel.deviceidlib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.telnovel.deviceidlib.config.DeviceConfig;
import com.telnovel.deviceidlib.logging.LogManager;
import com.telnovel.deviceidlib.logging.Logger;
import com.telnovel.deviceidlib.storage.DeviceDatabase;
import com.telnovel.deviceidlib.storage.model.DeviceSqInfo;

public class DeviceIdSdk {

  private static final String TAG = DeviceIdSdk.class.getSimpleName();


  private static Context context;
  private static DeviceSqInfo cachedDeviceInfo;
  private static boolean cacheHit;

  /**
   * Reads the "deviceid" column of the first row the provider returns. The result stays an empty
   * string when there is no resolver or the query gives no cursor.
   */
  private static String queryDeviceIdFromProvider() {
    String result = "";
    Uri uri = Uri.parse("content://com.telnovel.device.contentprovider");
    ContentResolver contentResolver = getApplicationContext().getContentResolver();
    if (contentResolver != null) {
      Cursor cursor = contentResolver.query(uri, null, null, null, null);
      if (cursor != null) {
        try {
          cursor.moveToFirst();
          int columnIndex = cursor.getColumnIndex("deviceid");
          result = cursor.getString(columnIndex);
        } finally {
          cursor.close();
        }
      }
    }
    return result;

  }

  public static Context getApplicationContext() {
    return context;
  }


  /**
   * The provider id wins. The local database is read only when the provider gives no id, or when
   * there is no listener to receive it.
   */
  public static void getDeviceId(Context context,
                                 OnGetDeviceIdListener listener) {

    // Must be set before the provider query and before new DeviceDatabase(), because both read it
    // through getApplicationContext().
    DeviceIdSdk.context = context;

    String deviceid = "";
    // Any exception from the provider is logged and treated as an empty id, so the database
    // fallback still runs.
    try {
      deviceid = queryDeviceIdFromProvider();
    } catch (Exception e) {
      Logger.error(TAG, "------getDeviceIdFromContentProvider-------" + e.getMessage());
      e.printStackTrace();
    }

    if (!TextUtils.isEmpty(deviceid) && listener != null) {
      listener.onSuccess(deviceid);
      return;
    }

    DeviceDatabase deviceDatabase = new DeviceDatabase();
    cachedDeviceInfo = deviceDatabase.getLatestDeviceInfo();

    if (cachedDeviceInfo != null) {
      String id = cachedDeviceInfo.getDeviceId();
      if (!TextUtils.isEmpty(id)) {
        if (listener != null) {
          listener.onSuccess(id);
        }
        // cacheHit records whether the newest stored row supplied a non-empty id.
        cacheHit = true;
      } else {
        cacheHit = false;
      }
    } else {
      cacheHit = false;
    }

    deviceDatabase.close();

    DeviceIdCallbackHolder deviceIdCallbackHolder = new DeviceIdCallbackHolder(listener);
    LogManager.init();

  }

  public static void setDebugModel(boolean isBuildDebug) {
    DeviceConfig.setDebugMode(isBuildDebug);
  }


}
