package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * A failed configuration request answers the callback with null.
 */
public class ConfigErrorListener implements Response.ErrorListener {
    public final HttpApi client;
    public final GarnoLixCallback callback;

    public ConfigErrorListener(HttpApi client, GarnoLixCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error("GarnoLix:HttpApi", "Error getting config: " + error);
        // Callers get null both on failure and, from ConfigResponseListener, when the body isn't
        // JSON.
        callback.onResponse(null);
    }
}
