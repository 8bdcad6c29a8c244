package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Reports failure to the callback when a request fails
 */
public class FailureHandler implements Result2.ErrorListener {

	public final HttpApi owner;
	public final GarnoLixCallback callback;

	public FailureHandler(HttpApi owner, GarnoLixCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onError(RequestException error)
	{
		// The error itself is discarded; callers only learn the request failed.
		if(callback != null)
		{
			callback.onResponse(false);
		}
	}
}
