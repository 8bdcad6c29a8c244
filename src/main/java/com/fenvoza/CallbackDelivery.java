package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Hands one response to a callback on the thread that runs it (GarnoLixCallback.postResponse).
 */
public class CallbackDelivery<T> implements Runnable {
    public final GarnoLixCallback<T> callback;
    public final T response;

    public CallbackDelivery(GarnoLixCallback<T> callback, T response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // Runs wherever the Runnable is posted; response may be null, as the bulk listener passes
        // it on.
        callback.onResponse(response);
    }
}
