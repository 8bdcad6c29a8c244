package com.fenvoza;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixProxyHandler;

import java.util.UUID;

/**
 * A realtime session that only serves the server's proxy streams to the local network; its handler
 * hears when it connects and disconnects.
 */
public class ProxyClient extends ConnectionClient {
    public GarnoLixProxyHandler proxyHandler;

    public ProxyClient(Context context, DeviceIdStore deviceIdStore, HttpApi httpApi, String apiKey, UUID clientId) {
        super(context, deviceIdStore, httpApi, apiKey, clientId, "ProxyClient");
        // Registered in the constructor, so every disconnect reaches the proxy handler.
        addListener(new ProxyDisconnectListener(this));
    }

    public static GarnoLixProxyHandler getProxyHandler(ProxyClient client) {
        return client.proxyHandler;
    }

    public void setProxyHandler(GarnoLixProxyHandler proxyHandler) {
        this.proxyHandler = proxyHandler;
    }

    @Override
    public void connect(GarnoLixCallback<Boolean> callback) {
        // The caller's callback is wrapped, so the proxy handler hears the connect result as well.
        super.connect(new ConnectionStateCallback(this, callback));
    }
}
