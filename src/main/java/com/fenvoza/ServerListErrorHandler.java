/*
 * Volley error listener for server-list requests that logs the error and answers the callback with
 * null instead of false, so callers must treat a null list as a failed fetch.
 */
package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Error handler for server list fetch requests
 */
public class ServerListErrorHandler implements Response.ErrorListener {

	public final HttpApi owner;
	public final GarnoLixCallback callback;

	public ServerListErrorHandler(HttpApi owner, GarnoLixCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error){
		Logger.write("GarnoLix:HttpApi", "Error getting server list: " + error);
		callback.onResponse(null);
	}
}
