/*
 * Holds the shared state for finding a UPnP device over SSDP. ServerFetchRunnable fills in
 * location and user agent, then calls triggerSearch, which starts an SsdpSearchTask for the static
 * search targets. ServiceSearchCallback receives the results: it stores the device name, clears
 * the search task, sets serviceFound and posts the retry runnable again after 11000 ms. The static
 * accessors let these helper classes read and write the fields.
 */
package com.fenvoza;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SsdpDiscovery extends PollingService
{
	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	public static SsdpDiscovery instance;

	// SSDP search targets
	public static Set<String> serviceTypes;

	public String deviceName;
	public String location;
	public String userAgent;

	public SsdpSearchTask searchTask;

	/**
	 * Starts as null; startSearch sets it to false before the task starts, so callbacks from that
	 * task always see a non-null value.
	 */
	public volatile Boolean serviceFound;

	public Runnable retryRunnable;
	public final Context context;

	static
	{
		serviceTypes = new HashSet<String>();
		serviceTypes.add("urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1");
		serviceTypes.add("ssdp:all");
	}

	public SsdpDiscovery(Context context)
	{
		super(null, context);
		// The same runnable serves as the poll task and as the retry that both helper classes
		// repost.
		this.retryRunnable = new ServerFetchRunnable(this);
		this.context = context;
		setPollTask(this.retryRunnable);
	}

	public static synchronized SsdpDiscovery getInstance(Context context)
	{
		// Only the first caller's context is kept; later contexts are ignored.
		if(instance == null)
		{
			instance = new SsdpDiscovery(context);
		}

		return instance;
	}

	public static SsdpSearchTask setSearchTask(SsdpDiscovery owner, SsdpSearchTask searchTask)
	{
		owner.searchTask = searchTask;
		return searchTask;
	}

	public static Boolean setServiceFound(SsdpDiscovery owner, Boolean serviceFound)
	{
		owner.serviceFound = serviceFound;
		return serviceFound;
	}

	public static String getUserAgent(SsdpDiscovery owner)
	{
		return owner.userAgent;
	}

	public static String setUserAgent(SsdpDiscovery owner, String userAgent)
	{
		owner.userAgent = userAgent;
		return userAgent;
	}

	public static SsdpSearchTask getSearchTask(SsdpDiscovery owner)
	{
		return owner.searchTask;
	}

	public static String setDeviceName(SsdpDiscovery owner, String deviceName)
	{
		owner.deviceName = deviceName;
		return deviceName;
	}

	public static Boolean isServiceFound(SsdpDiscovery owner)
	{
		return owner.serviceFound;
	}

	public static String setLocation(SsdpDiscovery owner, String location)
	{
		owner.location = location;
		return location;
	}

	public static Runnable getRetryRunnable(SsdpDiscovery owner)
	{
		return owner.retryRunnable;
	}

	public static Context contextOf(SsdpDiscovery owner)
	{
		return owner.context;
	}

	public static String getLocation(SsdpDiscovery owner)
	{
		return owner.location;
	}

	public static void triggerSearch(SsdpDiscovery owner)
	{
		owner.startSearch();
	}

	public Context getContext()
	{
		return context;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	/**
	 * Each call replaces searchTask without stopping the previous one and resets serviceFound, so
	 * a new search begins with nothing found.
	 */
	public final void startSearch()
	{
		// Clear the found flag before a new search
		serviceFound = false;

		// Launch an SSDP search task to identify devices on the network
		searchTask = new SsdpSearchTask(this.context, serviceTypes, 30000, 5000, location, new ServiceSearchCallback(this));
		searchTask.start();
	}
}
