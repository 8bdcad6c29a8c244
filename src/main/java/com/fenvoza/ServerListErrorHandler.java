package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Error handler for server list fetch requests
 */
public class ServerListErrorHandler implements Result2.ErrorListener {

	public final HttpApi owner;
	public final GarnoLixCallback callback;

	public ServerListErrorHandler(HttpApi owner, GarnoLixCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onError(RequestException error){
		Logger.write("GarnoLix:HttpApi", "Error getting server list: " + error);
		// Null tells the callback the server list could not be fetched; callback must not be null.
		callback.onResponse(null);
	}
}
