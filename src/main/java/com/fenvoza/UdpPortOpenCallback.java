package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

// For a specific requested port retrieves the response from the other device
// open port callback
public class UdpPortOpenCallback extends GarnoLixCallback<List<Object>> {

    public final UdpPortCheckTask owner;
    public final int port;

    public UdpPortOpenCallback(UdpPortCheckTask owner, int port) {
        this.owner = owner;
        this.port = port;
    }

    @Override
    public void onResponse(List<Object> portOpenedResult) {
        // Success means at least two items with a null first item; the second item is the remote
        // IP.
        if (portOpenedResult.size() > 1 && portOpenedResult.get(0) == null) {
            String remoteIP = (String) portOpenedResult.get(1);
            Logger.info("UDPPortCheckTask",
                    "Successfully opened port: " + port + " testing now");
            // The tester reports through PortCheckResultCallback, which requests the next port
            // itself.
            new PortTester(remoteIP, port, 0, new PortCheckResultCallback(this));
        } else {
            // Couldn't open the port for some reason
            if (!UdpPortCheckTask.isBusy(owner)) {
                // Re-add it to the queue so we test it again
                Logger.info("UDPPortCheckTask",
                        "Failed to open port: " + port + " retrying it");
                // Re-queued ports go to the end, so the other ports are tried first.
                UdpPortCheckTask.getPendingPorts(owner).add(port);
            } else {
                Logger.info("UDPPortCheckTask",
                        "Failed to open port: " + port + " NOT GOING TO retry it");
            }

            // Only the failure path advances here; on success the test result does it.
            owner.requestNextPort();
        }
    }

}
