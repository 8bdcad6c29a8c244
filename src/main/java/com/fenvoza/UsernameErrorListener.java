package com.fenvoza;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * A failed generate-username request posts null.
 */
public class UsernameErrorListener implements Response.ErrorListener {
    public final HttpApi client;
    public final GarnoLixCallback<String> callback;
    public final Handler handler;

    public UsernameErrorListener(HttpApi client, GarnoLixCallback<String> callback, Handler handler) {
        this.client = client;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any error, whatever its kind, posts null through the handler, the same as a reply
        // without a username.
        callback.postResponse(handler, null);
    }
}
