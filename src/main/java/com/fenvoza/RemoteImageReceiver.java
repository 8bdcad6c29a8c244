/*
 * Handles an incoming remote-control image call. It first acknowledges the call on the session. It
 * then passes the remote-control handler a URL built by appending the first argument, a path, to a
 * fixed base.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

public class RemoteImageReceiver implements RpcChannel.RpcHandler {
    public final RemoteControlClient owner;

    public RemoteImageReceiver(RemoteControlClient owner) {
        this.owner = owner;
    }

    @Override
    public void handle(List<Object> args, GarnoLixCallback<List<Object>> listener) {
        // The acknowledgement goes out before args is read, so it is sent even if reading the path
        // then fails.
        owner.session.responseHandler.sendEvent("remote-control-load-image$ack");
        final String path = (String)args.get(0);
        // The path is appended with no separator, so it needs its own leading "/", e.g.
        // "/img/1.png" follows the base's "/api" directly.
        RemoteControlClient.getRemoteControlHandler(owner).onPhotoReceived("https://global.support-service.example/api" + path);
    }
}
