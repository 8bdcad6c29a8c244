package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

/**
 * One host's ping times: reported (local-network hosts as local pings), then the ping task counts
 * the host as done.
 */
public class PingResponseHandler extends GarnoLixCallback<List<Integer>> {
    public final LocalServicesTask task;
    public final String host;
    public final boolean isIpv6;

    public PingResponseHandler(LocalServicesTask task, String host, boolean isIpv6) {
        this.task = task;
        this.host = host;
        this.isIpv6 = isIpv6;
    }

    @Override
    public void onResponse(List<Integer> times) {
        // Results that arrive after the task ended are dropped and are not counted as done.
        if (LocalServicesTask.isFinished(task)) return;
        ApiClient client = LocalServicesTask.getApiClient(task);
        if (isLocal(host)) {
            client.reportLocalPingBlasterResult(host, host, false, times);
        } else {
            client.reportPingBlasterResult(host, false, times);
        }
        LocalServicesTask.onPingFinished(task);
    }

    static boolean isLocal(String host) {
        return host.startsWith("10.") || host.startsWith("192.168.") || host.startsWith("127.")
                || host.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*") || host.toLowerCase().startsWith("fe80:");
    }
}
