/*
 * Volley error listener that reports any failed request as false, the same value
 * JsonSuccessListener gives for an unsuccessful or malformed API result.
 */
package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Reports failure to the callback when a request fails
 */
public class FailureHandler implements Response.ErrorListener {

	public final HttpApi owner;
	public final GarnoLixCallback callback;

	public FailureHandler(HttpApi owner, GarnoLixCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// With a null callback the error is dropped.
		if(callback != null)
		{
			callback.onResponse(false);
		}
	}
}
