package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixContinuousCallback;

/**
 * Hands one item to a continuous callback on the thread that runs it.
 */
public class SingleResponseDelivery<T> implements Runnable {
    public final GarnoLixContinuousCallback<T> callback;
    public final T response;

    public SingleResponseDelivery(GarnoLixContinuousCallback<T> callback, T response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.onSingleResponse(response);
    }
}
