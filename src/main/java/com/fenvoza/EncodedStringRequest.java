package com.fenvoza;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class EncodedStringRequest extends StringRequest {
	public final DynamicPingTargetResolver resolver;
	public final String body;
	public final Map headers;

	public EncodedStringRequest(DynamicPingTargetResolver resolver, int method, String url, Response.Listener success, Response.ErrorListener failure, Map headers, String body) {
		super(method, url, success, failure);
		this.resolver = resolver;
		this.headers = headers;
		this.body = body;
	}

	@Override
	public byte[] getBody() {
		if(body == null) return new byte[0];
		try {
			return DynamicPingTargetResolver.replaceVariables(resolver, body).getBytes("utf-8");
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
	}

	/**
	 * A caller-supplied Content-Type header wins over the default content type.
	 */
	@Override
	public String getBodyContentType() {
		if(headers.containsKey("Content-Type"))
			return (String) headers.get("Content-Type");
		return super.getBodyContentType();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Start from the base headers, then overlay caller headers with placeholders substituted,
		// so caller values override base ones.
		HashMap ret = new HashMap(super.getHeaders());

		for(Object o : headers.keySet()) {
			String key = (String) o;
			ret.put(key, DynamicPingTargetResolver.replaceVariables(resolver, (String)headers.get(key)));
		}
		
		return ret;
	}
}
