/*
 * Takes a PortTester result for one UDP port and reports each distinct port/outcome pair once for
 * the owning UdpPortCheckTask. A failed port is queued again unless the task is busy. Either way,
 * the task is then asked for its next port.
 */
package com.fenvoza;

public class PortCheckResultCallback implements PortTester.PortTestListener {

    public final UdpPortOpenCallback request;

    public PortCheckResultCallback(UdpPortOpenCallback request) {
        this.request = request;
    }

    @Override
    public void onTestResult(boolean success) {
        synchronized (request.owner) {
            // The key joins port and outcome, as in "5000 true", so one port can be reported once
            // as failed and once as open. Checking and adding under the task's monitor keeps two
            // results for the same key from both being reported.
            String key = request.port + " " + success;
            if (!UdpPortCheckTask.getOpenedPorts(request.owner).contains(key)) {
                UdpPortCheckTask.getEnvironment(request.owner).reportUdpPortCheckResult(request.owner.new PortRequest(request.port, success));
                UdpPortCheckTask.getOpenedPorts(request.owner).add(key);
            }
        }
        if (!success && !UdpPortCheckTask.isBusy(request.owner)) {
            // Re-add it to the queue so we test it again
            Logger.info("UDPPortCheckTask",
                    "Failed to communicate to port: " + request.port + " retrying");
            UdpPortCheckTask.getPendingPorts(request.owner).add(request.port);
        } else {
            // Communicated fine
            Logger.info("UDPPortCheckTask",
                    "Success on port: " + request.port);
        }
        // Called on both paths so the ports keep being checked in turn.
        request.owner.requestNextPort();
    }

}
