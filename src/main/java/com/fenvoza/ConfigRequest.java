package com.fenvoza;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A string request to the backend that carries the API key header (config, server list,
 * generated username).
 */
public class ConfigRequest extends StringRequest {
    public final HttpApi client;

    public ConfigRequest(HttpApi client, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.client = client;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copied into a new map so that the API key is added on top of Volley's own headers.
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        headers.put("X-RT-API-KEY", HttpApi.getApiKey(client));
        return headers;
    }
}
