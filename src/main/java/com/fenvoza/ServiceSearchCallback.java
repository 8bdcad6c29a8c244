package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixContinuousCallback;

import java.util.List;

/**
 * Continuous callback for SSDP search results
 * Looks up the service URL among the responses and schedules the next poll
 */
public class ServiceSearchCallback
  extends GarnoLixContinuousCallback<SsdpSearchTask.SearchResult>
{
  public final SsdpDiscovery owner;

  public ServiceSearchCallback(SsdpDiscovery owner)
  {
    this.owner = owner;
  }

  @Override
  public void onSingleResponse(SsdpSearchTask.SearchResult result)
  {
    // A single response is checked as it arrives, so the search can stop before the full list is
    // in.
    String deviceName = UpnpUtils.findServiceUrl(result, SsdpDiscovery.getUserAgent(owner));

    // If device was found, stop this search and schedule another one
    if (deviceName != null)
    {
      SsdpDiscovery.setDeviceName(owner, deviceName);

      // Stop and discard the current task
      SsdpDiscovery.getSearchTask(owner).stop();
      SsdpDiscovery.setSearchTask(owner, null);
      // Setting the found flag makes the later onListResponse return early and skip a second
      // retry.
      SsdpDiscovery.setServiceFound(owner, true);

      owner.setSearching(false);

      // Restart timer
      if (owner.isActive())
      {
        // The next poll runs 11 seconds later, and only while the service is active.
        owner.getHandler().postDelayed(SsdpDiscovery.getRetryRunnable(owner), 11000);
      }
    }
  }

  @Override
  public void onListResponse(List<SsdpSearchTask.SearchResult> devices)
  {
    // Avoids scheduling a second retry when onSingleResponse already did.
    if (SsdpDiscovery.isServiceFound(owner))
    {
      return;
    }

    String deviceName = UpnpUtils.findServiceUrlIn(devices, SsdpDiscovery.getUserAgent(owner));
    if (deviceName != null)
    {
      SsdpDiscovery.setDeviceName(owner, deviceName);

      SsdpDiscovery.setSearchTask(owner, null);

      owner.setSearching(false);
    }

    // Retries whether or not a device was found in the list.
    if (owner.isActive())
    {
      owner.getHandler().postDelayed(SsdpDiscovery.getRetryRunnable(owner), 11000);
    }
  }
}
