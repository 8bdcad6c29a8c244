package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixContinuousCallback;

import java.util.List;

/**
 * Hands a whole list to a continuous callback on the thread that runs it.
 */
public class ListResponseDelivery<T> implements Runnable {
    public final GarnoLixContinuousCallback<T> callback;
    public final List<T> response;

    public ListResponseDelivery(GarnoLixContinuousCallback<T> callback, List<T> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // Runs on whatever thread it was posted to; the list is handed over as is.
        callback.onListResponse(response);
    }
}
