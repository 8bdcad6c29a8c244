package com.fenvoza;

import java.util.TimerTask;

/**
 * Marks the owning port check task as done when the timer fires
 */
public class ScheduledRefreshTask
  extends TimerTask
{
  public final TcpPortCheckTask owner;

  public ScheduledRefreshTask(TcpPortCheckTask owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    // Only sets the flag; the port check task must observe it itself.
    TcpPortCheckTask.setDone(owner, true);
  }
}
