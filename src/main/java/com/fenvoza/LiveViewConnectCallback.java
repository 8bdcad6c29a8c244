package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixLiveViewHandler;

/**
 * Tells the caller's callback, then the live view handler, whether the session could be opened.
 */
public class LiveViewConnectCallback extends GarnoLixCallback<Boolean> {
    public final LiveViewClient client;
    public final GarnoLixCallback<Boolean> callback;

    public LiveViewConnectCallback(LiveViewClient client, GarnoLixCallback<Boolean> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(Boolean connected) {
        if (callback != null) {
            callback.onResponse(connected);
        }
        GarnoLixLiveViewHandler handler = LiveViewClient.getLiveViewHandler(client);
        if (handler == null) return;
        if (connected) {
            handler.onConnected();
        } else {
            handler.onConnectFailed();
        }
    }
}
