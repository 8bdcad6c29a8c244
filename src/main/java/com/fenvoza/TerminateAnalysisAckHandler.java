package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

public class TerminateAnalysisAckHandler implements RpcChannel.RpcHandler {
	public final RemoteControlClient owner;

	public TerminateAnalysisAckHandler(RemoteControlClient owner) {
		this.owner = owner;
	}

	/**
	 * The ack is sent before the local interface is torn down, so the peer hears it even if ending
	 * the analysis throws.
	 */
	@Override
	public void handle(List<Object> params, GarnoLixCallback<List<Object>> callback) {
		// send an ACK
		owner.session.responseHandler.sendEvent("remote-control-terminate-analysis$ack");

		// terminate our interface
		RemoteControlClient.getRemoteControlHandler(owner).onEndAnalysis();
	}
}
