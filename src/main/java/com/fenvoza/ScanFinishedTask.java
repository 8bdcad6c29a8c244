/*
 * Timer task that, when it fires, logs that the broadcast scan finished and calls
 * LocalBroadcaster.onScanFinished for its discovery.
 */
package com.fenvoza;

import java.util.TimerTask;

public class ScanFinishedTask extends TimerTask {

  public final LocalBroadcaster discovery;

  public ScanFinishedTask(LocalBroadcaster discovery) {
    this.discovery = discovery;
  }

  @Override
  public void run() {
    Logger.info("BroadcastDiscovery", "Scan finished");
    LocalBroadcaster.onScanFinished(discovery);
  }
}
