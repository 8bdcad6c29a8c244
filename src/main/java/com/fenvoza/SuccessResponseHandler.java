/*
 * Turns a JSON response's boolean "success" field into a callback result, reporting false when the
 * field is missing or not a boolean.
 */
package com.fenvoza;

import com.android.volley.Response;
import com.garnolix.androidsdk.GarnoLixCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessResponseHandler implements Response.Listener<JSONObject> {
    public final HttpApi client;
    public final GarnoLixCallback callback;

    public SuccessResponseHandler(HttpApi client, GarnoLixCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject item) {
        try {
            if (this.callback != null) {
                this.callback.onResponse(item.getBoolean("success"));
            }
        } catch (JSONException ex) {
            // The callback is non-null here, since getBoolean can only throw inside the null
            // check.
            this.callback.onResponse(false);
        }

    }
}
