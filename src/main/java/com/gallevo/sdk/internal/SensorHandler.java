/*
 * Starts one background HandlerThread when the class loads and hands out the same Handler, bound
 * to that thread's looper, to every caller.
 */
package com.gallevo.sdk.internal;

import android.os.Handler;
import android.os.HandlerThread;

public final class SensorHandler {
  private static final Handler HANDLER;

  static {
    final HandlerThread thread = new HandlerThread("ZDSensorUpdateHandler");
    thread.start();
    HANDLER = HandlerFactory.createHandler(thread.getLooper());
  }

  public static Handler getHandler() {
    return HANDLER;
  }
 
}
