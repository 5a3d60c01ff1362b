package com.telnovel.deviceidlib.logging;

import android.os.Bundle;
import android.os.Message;

/**
 * Starts the log thread once and hands log lines to it.
 */
public final class LogManager {

  private static LogThread thread;

  public static synchronized void init() {
    if (thread == null) {
      thread = new LogThread();
      thread.setName("deviceid_log_thread");
      thread.start();
    }
  }

  /**
   * Returns false while the thread is not running yet, so the caller writes the line itself.
   */
  static synchronized boolean post(String tag, String msg, String priority) {
    if (thread == null || thread.handler == null) {
      return false;
    }
    Message message = thread.handler.obtainMessage(9999);
    Bundle data = new Bundle();
    data.putString("tag", tag);
    data.putString("msg", msg);
    data.putString("priority", priority);
    message.setData(data);
    thread.handler.sendMessage(message);
    return true;
  }
}
