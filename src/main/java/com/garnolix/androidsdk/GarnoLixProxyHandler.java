package com.garnolix.androidsdk;

/**
 * Connection events of the proxy client (GarnoLixApi.setProxyClientHandler).
 */
public interface GarnoLixProxyHandler {
    void onConnected();
    void onDisconnected();
}
