package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Reports failure to the callback when the request fails
 */
public class FailureCallbackAdapter implements Response.ErrorListener {
    public final HttpApi owner;
    public final GarnoLixCallback callback;

    public FailureCallbackAdapter(HttpApi owner, GarnoLixCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * The error details are not passed on; a null callback is skipped.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.onResponse(false);
        }
    }
}
