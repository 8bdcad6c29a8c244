package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;
import java.util.Set;

/**
 * The server accepted the session: the client is connected and the waiting connect callbacks hear
 * true.
 */
public class ConnectionSuccessHandler implements RpcChannel.RpcHandler {
    public final ConnectionClient client;
    public final ServerInfo server;

    public ConnectionSuccessHandler(ConnectionClient client, ServerInfo server) {
        this.client = client;
        this.server = server;
    }

    @Override
    public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback) {
        Set<GarnoLixCallback<Boolean>> callbacks;
        // The callbacks are taken and the set cleared under the client's lock, then answered
        // outside it, so no callback ever runs while the lock is held.
        synchronized (client) {
            ConnectionClient.setState(client, ConnectionClient.ConnectionState.CONNECTED);
            ConnectionClient.setSessionCallback(client, server);
            callbacks = ConnectionClient.getPendingCallbacks(client);
            // Clearing the set means these callbacks are answered here once.
            ConnectionClient.setPendingCallbacks(client, null);
        }
        // The set may be null, and then nobody is told.
        if (callbacks != null) {
            for (GarnoLixCallback<Boolean> pending : callbacks) {
                pending.onResponse(true);
            }
        }
    }
}
