package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * A failed connect resets the realtime client before the caller hears the result.
 */
public class ForwardingCallback extends GarnoLixCallback<Boolean> {
    public final ApiClient client;
    public final GarnoLixCallback<Boolean> callback;

    public ForwardingCallback(ApiClient client, GarnoLixCallback<Boolean> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(Boolean connected) {
        // connected must not be null, because unboxing it would throw. The reset happens before
        // the caller hears.
        if (!connected) {
            client.onReset();
        }
        // A null callback still gets the reset.
        if (callback != null) {
            callback.onResponse(connected);
        }
    }
}
