package com.fenvoza;

import com.android.volley.Response;
import com.garnolix.androidsdk.GarnoLixCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the runtime configuration to the callback as a JSON object, or null if the body is not one.
 */
public class ConfigResponseListener implements Response.Listener<String> {
    public final HttpApi client;
    public final String url;
    public final GarnoLixCallback<JSONObject> callback;

    public ConfigResponseListener(HttpApi client, String url, GarnoLixCallback<JSONObject> callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        // The raw body is logged before parsing, so a bad reply still shows in the log.
        Logger.logCall("HttpApi", "getConfig", url, response);
        JSONObject config;
        try {
            config = new JSONObject(response);
        } catch (JSONException e) {
            // When the body isn't a JSON object, the callback gets null, as it does for a failed
            // request.
            config = null;
        }
        callback.onResponse(config);
    }
}
