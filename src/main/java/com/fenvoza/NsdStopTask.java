package com.fenvoza;

import com.garnolix.androidsdk.helpers.NsdWrapper;

import java.util.TimerTask;

/**
 * Stops the running service browsers, then starts another cycle or reports the results
 */
public class NsdStopTask extends TimerTask
{
  public final NsdWrapper wrapper;
  public final boolean repeating;
  public final int staleMs;

  public NsdStopTask(NsdWrapper wrapper, boolean startNewCycle, int restartStaleMilliseconds)
  {
    this.wrapper = wrapper;
    repeating = startNewCycle;
    staleMs = restartStaleMilliseconds;
  }

  @Override
  public void run()
  {
    // Each browser is stopped before the list is cleared so none keep running unreferenced.
    for (MdnsBrowser service: NsdWrapper.getBrowsers(wrapper))
    {
      service.stop();
    }

    NsdWrapper.getBrowsers(wrapper).clear();

    // Start another cycle or report results
    if (repeating)
    {
      // A new cycle starts with discovered services kept; results are reported only by a
      // non-repeating stop.
      wrapper.discover(staleMs, false);
    }
    else
    {
      NsdWrapper.getCallback(wrapper).postResponse(NsdWrapper.getHandler(wrapper), NsdWrapper.getDiscoveredServices(wrapper));
    }
  }
}
