package com.fenvoza;

import java.util.TimerTask;

/**
 * Timer task that asks the port checker to check the next port
 */
public class ScanPollTask
  extends TimerTask
{
  public final PortTestResultHandler owner;

  public ScanPollTask(PortTestResultHandler owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    // Runs on the timer thread, not the thread that created the task.
    owner.openCallback.portChecker.checkNextPort();
  }
}
