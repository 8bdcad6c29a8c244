package com.fenvoza;

import android.os.SystemClock;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's keep-alive: answers it and moves the deadline 30 s ahead; LiveViewTimerTask closes
 * the session once the deadline passes.
 */
public class PingHandler implements RpcChannel.RpcHandler {
    public final LiveViewClient client;

    public PingHandler(LiveViewClient client) {
        this.client = client;
    }

    @Override
    public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback) {
        // elapsedRealtime keeps counting in deep sleep, so the 30 s deadline holds across it.
        LiveViewClient.setDeadline(client, SystemClock.elapsedRealtime() + 30000);
        // A keep-alive without a callback gets no answer, but the deadline still moves.
        if (callback != null) {
            callback.onResponse(new ArrayList<Object>());
        }
    }
}
