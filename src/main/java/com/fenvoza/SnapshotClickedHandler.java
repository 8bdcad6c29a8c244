package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixLiveViewHandler;

import java.util.List;

/**
 * The viewer took a snapshot.
 */
public class SnapshotClickedHandler implements RpcChannel.RpcHandler {
    public final LiveViewClient client;

    public SnapshotClickedHandler(LiveViewClient client) {
        this.client = client;
    }

    @Override
    public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback) {
        GarnoLixLiveViewHandler handler = LiveViewClient.getLiveViewHandler(client);
        if (handler != null) {
            handler.onSnapshotTaken();
        }
    }
}
