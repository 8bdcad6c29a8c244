/*
 * Starts a hostname lookup over the entries of the ARP table held by the listener task, with
 * results going to an ArpQueryListener. The static helpers expose the logger and finish the task
 * for code that holds only a task reference.
 */
package com.fenvoza;

import android.content.Context;

/**
 * Looks up hostnames for the hosts known to an ARP task.
 */
public class ArpHostnameQueryTask extends LoggedTask
{
	public String hostname;
	public ArpTask listener;

	public ArpHostnameQueryTask(Context context, ApiClient logger, String hostname, ArpTask listener)
	{
		super(context, logger, "ARPHostnameQueryTask");
		this.hostname = hostname;
		this.listener = listener;
	}

	public static ApiClient apiClientOf(ArpHostnameQueryTask task)
	{
		return task.getLogger();
	}

	public static void finishTask(ArpHostnameQueryTask task, boolean success)
	{
		task.finish(success);
	}

	public static void completeTask(ArpHostnameQueryTask task, boolean success)
	{
		task.finish(success);
	}

	@Override
	public void doWork()
	{
		// The keys are read from the listener at call time. The lookup starts and doWork returns
		// without finishing, so the task stays open until finishTask or completeTask is called.
		final HostnameLookup query = new HostnameLookup(getContext(), listener.getArpTable().keySet(), this.hostname, new ArpQueryListener(this));
		query.start();
	}
}
