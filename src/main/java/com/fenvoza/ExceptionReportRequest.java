package com.fenvoza;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ExceptionReportRequest extends StringRequest {
	public final HttpApi api;
	public final UUID clientId;
	public final String message;
	public final boolean caught;

	public ExceptionReportRequest(HttpApi api, int method, String url, Response.Listener successListener, Response.ErrorListener failureListener, UUID clientId, String tb, boolean isCaught) {
		super(method, url, successListener, failureListener);
		this.api = api;
		this.clientId = clientId;
		this.message = tb;
		this.caught = isCaught;
	}

	/**
	 * Form encoding means getParams() supplies the body: clientId, exceptionString and wasCaught.
	 */
	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headers = new HashMap<String, String>(super.getHeaders());
		// Each report carries the API key header on top of the base headers.
		headers.put("X-RT-API-KEY", HttpApi.getApiKey(this.api));
		return headers;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientId", this.clientId.toString());
		params.put("exceptionString", this.message);
		// wasCaught is sent as the text "true" or "false".
		params.put("wasCaught", ""+caught);
		return params;
	}
}
