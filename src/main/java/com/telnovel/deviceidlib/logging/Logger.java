package com.telnovel.deviceidlib.logging;

import android.util.Log;

import com.telnovel.deviceidlib.config.DeviceConfig;

/**
 * Logging of the device id library; only in debug mode. Once LogManager has started its thread,
 * lines are written there instead of on the caller's thread.
 */
public final class Logger {

  public static void info(String tag, String msg) {
    log(tag, msg, "I");
  }

  public static void error(String tag, String msg) {
    log(tag, msg, "E");
  }

  private static void log(String tag, String msg, String priority) {
    if (DeviceConfig.isDebugMode() && !LogManager.post(tag, msg, priority)) {
      writerLog(tag, msg, priority);
    }
  }

  static void writerLog(String tag, String msg, String priority) {
    Log.println("E".equals(priority) ? Log.ERROR : Log.INFO, tag, String.valueOf(msg));
  }
}
