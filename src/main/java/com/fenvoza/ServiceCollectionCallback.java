/*
 * Callback for a broadcast scan: unless the discovery thread was cancelled, it records each found
 * device in the task config and in the owner's discovered-devices map, keyed by address.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.Collection;

/**
 * Records the devices found by a scan unless the discovery thread was cancelled.
 */
public class ServiceCollectionCallback
  extends GarnoLixCallback<Collection<LocalBroadcaster.Device>>
{
  public final BroadcastDiscoveryTask.DiscoveryThread state;
  public final BroadcastDiscoveryTask owner;

  public ServiceCollectionCallback(BroadcastDiscoveryTask.DiscoveryThread state, BroadcastDiscoveryTask owner)
  {
    this.state = state;
    this.owner = owner;
  }

  @Override
  public void onResponse(Collection<LocalBroadcaster.Device> result)
  {
    // A cancelled thread is marked not running, and the results are dropped.
    if(state.isCancelled())
    {
      BroadcastDiscoveryTask.DiscoveryThread.markRunning(state, false);
      return;
    }

    // A device whose address is already in the map replaces the earlier entry; the port is stored
    // in the config as a string.
    for(LocalBroadcaster.Device server : result)
    {
      // Record each device
      BroadcastDiscoveryTask.getTaskConfig(owner).addEntry(server.address, "" + server.port, server.name);
      owner.discoveredDevices.put(server.address, server);
    }

    // Only a completed scan that was not cancelled marks the thread stopped.
    BroadcastDiscoveryTask.DiscoveryThread.markStopped(state, true);
  }
}
