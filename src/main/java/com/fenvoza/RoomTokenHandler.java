package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixLiveViewHandler;

import java.util.List;

/**
 * The live view room's token and room name: [token, room].
 */
public class RoomTokenHandler implements RpcChannel.RpcHandler {
    public final LiveViewClient client;

    public RoomTokenHandler(LiveViewClient client) {
        this.client = client;
    }

    @Override
    public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback) {
        GarnoLixLiveViewHandler handler = LiveViewClient.getLiveViewHandler(client);
        if (handler != null && args.size() > 1) {
            handler.onTokenReceived(String.valueOf(args.get(0)), String.valueOf(args.get(1)));
        }
    }
}
