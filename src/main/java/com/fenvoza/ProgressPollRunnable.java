/*
 * Reports progress of a timed operation to a callback as a fraction from 0 to 0.9999, then posts
 * the API's health timer task to the API handler after 500 ms.
 */
package com.fenvoza;

import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixApiInternal;
import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Reports progress to the callback and schedules the next check after 500 ms
 */
public class ProgressPollRunnable implements Runnable
  {
    public final GarnoLixApiInternal api;
    public final double startTime;
    public final GarnoLixCallback callback;
    public final int durationMillis;

    public ProgressPollRunnable(GarnoLixApiInternal api, double startTime, GarnoLixCallback callback, int durationMillis)
    {
      this.api = api;
      this.startTime = startTime;
      this.callback = callback;
      this.durationMillis = durationMillis;
    }

    @Override
    public void run()
    {
      // startTime must come from uptimeMillis too, or elapsed is meaningless.
      double now = SystemClock.uptimeMillis();
      double elapsed = now - startTime;
      // Capped below 1 so progress never reads as complete. For example, 2500 of 5000 ms gives
      // 0.5, and 6000 of 5000 gives 1.2, reported as 0.9999.
      float percentComplete = (float)Math.min(elapsed / (double)durationMillis, 0.9999);
      callback.onResponse(percentComplete);

      GarnoLixApiInternal.getHandler(api).postDelayed(GarnoLixApiInternal.getHealthTimerTask(api), 500);
    }
  }
