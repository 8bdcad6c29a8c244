package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

/**
 * The viewer ended the live view: the session closes (LiveViewDisconnectListener tells the
 * handler).
 */
public class EndSessionHandler implements RpcChannel.RpcHandler {
    public final LiveViewClient client;

    public EndSessionHandler(LiveViewClient client) {
        this.client = client;
    }

    @Override
    public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback) {
        // The arguments are ignored and the callback is never answered.
        client.abortConnection();
    }
}
