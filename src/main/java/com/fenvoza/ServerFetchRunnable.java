package com.fenvoza;

/**
 * Task that periodically attempts to obtain the SSDP location string and user agent strings of a UPnP device on the network.
 */
public class ServerFetchRunnable implements Runnable
{
	public final SsdpDiscovery owner;

	public ServerFetchRunnable(SsdpDiscovery owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// Query the location and user agent
		NetworkState network = NetworkState.query(SsdpDiscovery.contextOf(owner));

		// If query failed, retry later while still active
		if (network == null)
		{
			// After a failed query the retry stops once the service is inactive.
			if (owner.isActive())
			{
				owner.getHandler().postDelayed(SsdpDiscovery.getRetryRunnable(owner), 11000);
			}

			return;
		}

		// If both values are known, begin searching the local network for UPnP devices
		SsdpDiscovery.setLocation(owner, network.location);
		SsdpDiscovery.setUserAgent(owner, network.userAgent);
		if (SsdpDiscovery.getLocation(owner) != null && SsdpDiscovery.getUserAgent(owner) != null)
		{
			SsdpDiscovery.triggerSearch(owner);
		}
		else
		{
			// Retry after delay if not
			owner.getHandler().postDelayed(SsdpDiscovery.getRetryRunnable(owner), 11000);
		}
	}
}
