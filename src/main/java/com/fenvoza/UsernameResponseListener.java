package com.fenvoza;

import android.os.Handler;

import com.android.volley.Response;
import com.garnolix.androidsdk.GarnoLixCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the "username" of the generate-username reply, or null if it has none.
 */
public class UsernameResponseListener implements Response.Listener<String> {
    public final HttpApi client;
    public final GarnoLixCallback<String> callback;
    public final Handler handler;

    public UsernameResponseListener(HttpApi client, GarnoLixCallback<String> callback, Handler handler) {
        this.client = client;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {
        String username;
        try {
            // Invalid JSON and a missing username both end as null, so the caller cannot tell them
            // apart from a failed request.
            username = new JSONObject(response).getString("username");
        } catch (JSONException e) {
            username = null;
        }
        callback.postResponse(handler, username);
    }
}
