package com.fenvoza;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that adds the API key header
 */
public class ApiKeyRequest extends JsonObjectRequest {

    public final HttpApi apiKeySource;

    public ApiKeyRequest(HttpApi apiKeySource, int method, String url, JSONObject postParams, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, postParams, listener, errorListener);
        this.apiKeySource = apiKeySource;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> toRet = new HashMap<String, String>(super.getHeaders());
        // A new map is built so the parent's headers are copied, not modified.
        toRet.put("X-RT-API-KEY", HttpApi.getApiKey(apiKeySource));
        return toRet;
    }
}
