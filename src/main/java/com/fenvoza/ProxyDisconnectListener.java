package com.fenvoza;

/**
 * Notifies the proxy handler when the proxy client disconnects
 */
public class ProxyDisconnectListener implements ConnectionClient.DisconnectListener
{
	public final ProxyClient client;
	public ProxyDisconnectListener(ProxyClient client)
	{
		this.client = client;
	}

	@Override
	public void onDisconnect()
	{
		// The handler may be unset, so a disconnect with none is ignored.
		if(ProxyClient.getProxyHandler(client)!=null)
		{
			ProxyClient.getProxyHandler(client).onDisconnected();
		}
	}
}
