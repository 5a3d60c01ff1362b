package com.telnovel.deviceidlib.logging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the LogThread looper, so log writes happen off the thread that posted them.
 */
final class LogHandler extends Handler {

  private LogThread thread;

  LogHandler(LogThread thread) {
    this.thread = thread;
  }


  @Override
  public final void handleMessage(Message msg) {

    switch (msg.what) {

      case 9998: {
        Bundle data = msg.getData();
        if (data != null) {
          String tag = data.getString("tag");
          String message = data.getString("msg");
          String logLevel = data.getString("priority");
        }
        break;
      }
      // Expects "tag", "msg" and "priority" strings in the message data and passes them to
      // Logger.writerLog. Other what codes are ignored.
      case 9999: {
        Bundle data = msg.getData();
        if (data != null) {
          String tag = data.getString("tag");
          String message = data.getString("msg");
          String logLevel = data.getString("priority");
          Logger.writerLog(tag, message, logLevel);
        }
        break;
      }

      default: {
        break;
      }
    }
  }
}
