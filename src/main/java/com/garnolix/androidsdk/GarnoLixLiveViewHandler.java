package com.garnolix.androidsdk;

/**
 * Events from a live view session; the comments on each method say when it fires.
 */
public interface GarnoLixLiveViewHandler {
    /**
     *  Called when connected to live view room and able to send messages
     */
    void onConnected();

    /**
     *  Called when first got disconnected to live view room
     */
    void onDisconnected();

    /**
     *  Called if unable to first connect to live view room
     */
    void onConnectFailed();

    /**
     *  Called when live view has taken a snapshot
     */
    void onSnapshotTaken();

    /**
     *  Called when live view has toggled flash
     */
    void onToggleFlash();

    void onClosePhoto();

    /**
     *  Called when live view sent photo data for sending to client
     */
    void onOpenPhoto(String bytes);

    /**
     * Receives a token together with the room it belongs to.
     */
    void onTokenReceived(String token, String room);
}
