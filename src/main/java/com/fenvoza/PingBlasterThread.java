/*
 * Worker thread that pings the blaster's host in a loop. It posts each time to an optional
 * per-ping callback and finally posts the whole list to the result callback on the blaster's
 * handler.
 */
package com.fenvoza;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Pings repeatedly until the time or count limit is reached, then posts all results
 */
public class PingBlasterThread
	extends WorkerThread
{
  public final PingBlaster blaster;

  public PingBlasterThread(PingBlaster blaster)
  {
    this.blaster = blaster;
  }

  @Override
  public void run()
  {
    long startTime = SystemClock.uptimeMillis();

    List<Integer> pingTimes = new ArrayList<Integer>();
    // Stops at whichever comes first: the duration runs out, maxPings is reached, or, only when a
    // limit is set, the ping limit is reached. For example, with a duration of 10000, a max of 50
    // and a limit of 20, it ends after 20 pings if time allows.
    while (SystemClock.uptimeMillis() - startTime < PingBlaster.getDurationMs(blaster)
        && pingTimes.size() < PingBlaster.getMaxPings(blaster)
        && (!PingBlaster.hasPingLimit(blaster) || pingTimes.size() < PingBlaster.getPingLimit(blaster)))
    {
      int time = PingBlaster.pingHost(PingBlaster.getPingCommand(blaster), PingBlaster.getHost(blaster), PingBlaster.getIntervalMs(blaster));
      pingTimes.add(time);

      if(PingBlaster.getSingleCallback(blaster)!=null)
      {
        PingBlaster.getSingleCallback(blaster).postResponse(PingBlaster.getHandler(blaster), time);
      }

      try
      {
        // An interrupt only prints the trace; the loop goes on.
        Thread.sleep(PingBlaster.getDelayMs(blaster));
      }
      catch(InterruptedException e)
      {
        e.printStackTrace();
      }
    }

    Logger.writeDetail("PingBlaster", "Thread", "Break condition met");
    // Posted exactly once, even with an empty list when the duration is zero or less.
    PingBlaster.getResultCallback(blaster).postResponse(PingBlaster.getHandler(blaster), pingTimes);
  }
}
