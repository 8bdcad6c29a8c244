package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;
import java.util.Set;

/**
 * With the server list the client opens a session on the first server; without one the waiting
 * connect callbacks hear false.
 */
public class ServerListCallback extends GarnoLixCallback<List<ServerInfo>> {
    public final ConnectionClient client;

    public ServerListCallback(ConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onResponse(List<ServerInfo> servers) {
        if (servers == null || servers.isEmpty()) {
            Set<GarnoLixCallback<Boolean>> callbacks;
            synchronized (client) {
                ConnectionClient.setState(client, ConnectionClient.ConnectionState.DISCONNECTED);
                callbacks = ConnectionClient.getPendingCallbacks(client);
                ConnectionClient.setPendingCallbacks(client, null);
            }
            if (callbacks != null) {
                for (GarnoLixCallback<Boolean> callback : callbacks) {
                    callback.onResponse(false);
                }
            }
            return;
        }
        ServerInfo server = servers.get(0);
        client.connectSession(server);
        client.session.sendHello(ConnectionClient.getParams(client));
    }
}
