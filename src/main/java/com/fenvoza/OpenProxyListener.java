package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

/**
 * Acknowledges an open proxy request and notifies the remote control handler.
 */
public class OpenProxyListener implements RpcChannel.RpcHandler {

    public final RemoteControlClient bridge;

    /**
     * The bridge supplies both the channel used for the acknowledgement and the handler notified
     * afterwards.
     */
    public OpenProxyListener(RemoteControlClient bridge) {
        this.bridge = bridge;
    }

    /**
     * The arguments and return callback are not used; the request is acknowledged before the
     * handler runs.
     */
    @Override
    public void handle(List<Object> objects, final GarnoLixCallback<List<Object>> ret) {

        // Acknowledge the request
        bridge.session.responseHandler.sendEvent("remote-control-open-proxy$ack");

        // Handle open proxy
        RemoteControlClient.getRemoteControlHandler(bridge).onOpenProxy();
    }
}
