package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixLiveViewHandler;

/**
 * Tells the live view handler whether the session could be opened.
 */
public class LiveViewConnectCallback extends GarnoLixCallback<Boolean> {
    public final LiveViewClient client;

    public LiveViewConnectCallback(LiveViewClient client) {
        this.client = client;
    }

    @Override
    public void onResponse(Boolean connected) {
        GarnoLixLiveViewHandler handler = LiveViewClient.getLiveViewHandler(client);
        // With no handler registered, the result is dropped.
        if (handler == null) return;
        // A null Boolean would throw on unboxing here.
        if (connected) {
            handler.onConnected();
        } else {
            handler.onConnectFailed();
        }
    }
}
