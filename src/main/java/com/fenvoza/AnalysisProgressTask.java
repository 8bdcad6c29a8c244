package com.fenvoza;

import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixApiInternal;

/**
 * Updates the client of the current status of network analysis
 */
public class AnalysisProgressTask extends SafeRunnable
{
  public final GarnoLixApiInternal api;

  public AnalysisProgressTask(GarnoLixApiInternal api)
  {
    this.api = api;
  }

  @Override
  public void execute()
  {
    // Stops rescheduling itself once analysis is no longer running.
    if(GarnoLixApiInternal.isRunning(api))
    {
      // Calculate time completed as a percentage
      float elapsed = SystemClock.elapsedRealtime() - GarnoLixApiInternal.getStartTime(api);
      // A fraction, not a percentage: 30000 ms elapsed of a 60000 ms timeout gives 0.5; it can
      // exceed 1 past the timeout.
      float complete = elapsed / GarnoLixApiInternal.getTimeoutMillis(api);

      // Add the completion percentage and time elapsed to the progress listener
      int fixedElapsed = (int)(elapsed / 1e3f);
      GarnoLixApiInternal.getAnalysisHandler(api).onAnalysisProgress(complete, fixedElapsed);

      // Post a new event with a random timeout
      GarnoLixApiInternal.getHandler(api).postDelayed(GarnoLixApiInternal.getTickTask(api), (int)(Math.random() * 400 + 100));
    }
  }
}
