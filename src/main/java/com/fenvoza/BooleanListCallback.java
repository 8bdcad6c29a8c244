/*
 * Adapts a list-valued result to a boolean for the wrapped callback, passing on the first element
 * when it is a Boolean and false in every other case.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

public class BooleanListCallback extends GarnoLixCallback<List<Object>> {
    public final GarnoLixCallback callback;
    public final ApiClient owner;

    public BooleanListCallback(ApiClient owner, GarnoLixCallback garnoLixCallback) {
        this.owner = owner;
        this.callback = garnoLixCallback;
    }

    @Override
    public void onResponse(List<Object> response) {
        // An empty list and a non-Boolean first element both report false, so the wrapped callback
        // always gets a boolean.
        if (response.size() == 0) {
            this.callback.onResponse(false);
        } else if (response.get(0) instanceof Boolean) {
            this.callback.onResponse((Boolean) response.get(0));
        } else {
            this.callback.onResponse(false);
        }
    }
}
