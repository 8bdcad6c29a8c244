/*
 * Turns a JSON reply into a boolean for the optional callback: the value of the success field is
 * passed on, and a missing or non-boolean field yields false.
 */
package com.fenvoza;

import com.android.volley.Response;
import com.garnolix.androidsdk.GarnoLixCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSuccessCallback implements Response.Listener<JSONObject> {
    public final HttpApi request;
    public final GarnoLixCallback callback;

    public JsonSuccessCallback(HttpApi request, GarnoLixCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json) {
        try {
            // A null callback means nobody wants the result, and both branches check for it before
            // calling.
            if (this.callback != null) {
                this.callback.onResponse(Boolean.valueOf(json.getBoolean("success")));
            }
        } catch (JSONException e) {
            if (this.callback != null) {
                this.callback.onResponse(false);
            }
        }
    }
}
