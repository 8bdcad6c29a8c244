package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class IgnoringErrorListener implements Response.ErrorListener {
	public final HttpApi owner;

	public IgnoringErrorListener(HttpApi owner) {
		this.owner = owner;
	}
	
	/**
	 * Failures are deliberately dropped; nothing is reported for this request.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// ignore
	}
}
