package com.telnovel.deviceidlib.logging;

import android.os.Handler;
import android.os.Looper;

/**
 * handler stays null until run has prepared this thread's looper.
 */
final class LogThread extends Thread {

  private Looper looper;
  Handler handler;

  @Override
  public final void run() {
    Looper.prepare();

    looper = Looper.myLooper();
    handler = new LogHandler(this);

    Looper.loop();
  }
}
