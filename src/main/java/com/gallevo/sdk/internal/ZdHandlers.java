package com.gallevo.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Class to get common loopers.
 *
 */

public final class ZdHandlers {
  final private static Handler handler;
  final private static Handler workHandler;

  static {
    // One shared thread runs both handlers, so the work posted through either one runs serially.
    // It starts when the class is first used and is never quit.
    HandlerThread handlerThread = new HandlerThread("ZdHandler");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    workHandler = HandlerFactory.createHandler(handlerThread.getLooper());
  }

  /**
   * The looper of the shared thread. Anything bound to it runs serially with the work posted here.
   */
  public static Looper getLooper() {
    return handler.getLooper();
  }

  public static void post(Runnable runnable) {
    // The message comes from the platform pool. sendToTarget queues it behind earlier posts, so
    // posts from one thread run in the order they were made.
    Message.obtain(handler, runnable).sendToTarget();
  }

  /**
   * Posts the runnable to the worker handler.
   *
   * @param context  context passed along with the runnable
   * @param runnable runnable to be posted.
   */
  public static void postWithContext(Context context, Runnable runnable) {
    // A delay of 0 still queues the runnable; it never runs inline.
    HandlerFactory.postDelayed(context, runnable, 0L, workHandler);
  }

  /**
   * Posts the runnable to the worker handler after the given delay.
   *
   * @param context     context passed along with the runnable
   * @param runnable    runnable to be posted.
   * @param delayMillis delay in ms to run the runnable after
   */
  public static void postWithContextDelayed(Context context, Runnable runnable, long delayMillis) {
    HandlerFactory.postDelayed(context, runnable, delayMillis, workHandler);
  }
}
