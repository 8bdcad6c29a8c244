/*
 * Turns a boolean connection result into an onConnected or onDisconnected call on the proxy
 * handler, then passes the same value on to an optional caller callback.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Forwards connection results to the proxy handler and the callback
 */
public class ConnectionStateCallback extends GarnoLixCallback<Boolean>
{
	public final ProxyClient owner;
	public final GarnoLixCallback callback;

	public ConnectionStateCallback(ProxyClient owner, GarnoLixCallback callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(Boolean result) {
		// Manage connectivity status
		if (result) {
			ProxyClient.getProxyHandler(owner).onConnected();
		}
		else {
			ProxyClient.getProxyHandler(owner).onDisconnected();
		}

		// The handler is always notified first; a null callback only skips the relay.
		if (callback != null) {
			callback.onResponse(result);
		}
	}
}
