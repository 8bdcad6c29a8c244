package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixLiveViewHandler;

/**
 * The live view session closed: the keep-alive timer stops and the handler hears it.
 */
public class LiveViewDisconnectListener implements ConnectionClient.DisconnectListener {
    public final LiveViewClient client;

    public LiveViewDisconnectListener(LiveViewClient client) {
        this.client = client;
    }

    @Override
    public void onDisconnect() {
        // The timer is stopped before the handler hears, so no deadline check runs after the
        // disconnect. The null check makes a second disconnect harmless.
        if (client.keepAliveTimer != null) {
            client.keepAliveTimer.cancel();
            client.keepAliveTimer = null;
        }
        GarnoLixLiveViewHandler handler = LiveViewClient.getLiveViewHandler(client);
        if (handler != null) {
            handler.onDisconnected();
        }
    }
}
