/*
 * RPC handler for the load-URL command that acknowledges over the owner's session and passes the
 * first parameter's string form to the owner's remote-control handler.
 */
package com.fenvoza;

import android.util.Log;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

public class OpenUrlCommandHandler implements RpcChannel.RpcHandler {
  public final RemoteControlClient owner;

  public OpenUrlCommandHandler(RemoteControlClient owner) {
    this.owner = owner;
  }

  @Override
  public void handle(List<Object> params, final GarnoLixCallback<List<Object>> resultCallback) {
    // params needs at least one non-null element; otherwise get or toString throws before the
    // acknowledgement is sent.
    Log.e("GKGKGK", "THIS IS THE PARAM PASSED DOWN: " + params.get(0).toString());
    owner.session.responseHandler.sendEvent("remote-control-load-url$ack");
    RemoteControlClient.getRemoteControlHandler(owner).onOpenUrl(params.get(0).toString());
  }
}
