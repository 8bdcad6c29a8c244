/*
 * RPC handler for the open-camera command. It first sends an acknowledgement event over the
 * owner's session, then calls onOpenCamera on the owner's remote-control handler.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

public class OpenCameraCommandHandler implements RpcChannel.RpcHandler {
  public final RemoteControlClient owner;

  public OpenCameraCommandHandler(RemoteControlClient owner) {

    this.owner = owner;
  }

  @Override
  public void handle(List<Object> params, final GarnoLixCallback<List<Object>> resultCallback) {
    owner.session.responseHandler.sendEvent("remote-control-open-camera$ack");
    RemoteControlClient.getRemoteControlHandler(owner).onOpenCamera();
  }
}
