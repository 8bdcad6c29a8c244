package com.fenvoza;

public class IgnoringErrorListener implements Response.ErrorListener {
	public final HttpApi owner;

	public IgnoringErrorListener(HttpApi owner) {
		this.owner = owner;
	}
	
	/**
	 * Failures are deliberately dropped; nothing is reported for this request.
	 */
	@Override
	public void onError(RequestException error) {
		// ignore
	}
}
