package com.fenvoza;

import android.content.Context;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SubnetScanner {
    public String localIp;
    public final RequestQueue requestQueue;
    public final AnalysisConfig config;
    public GarnoLixCallback<List<FoundHost>> callback;
    public final Handler handler;
    public boolean finished;
    public int pendingRequests = 0;
    //Obviously, only designed for subnet masks up to 255
    public final int minHost = 1;
    public final int maxHost = 255;
    public List<String> candidateIps;
    public List<FoundHost> results;
    public Set<String> targetIps;

    public SubnetScanner(Context context, AnalysisConfig config, String localIp,
                         Set<String> targetIps, GarnoLixCallback<List<FoundHost>> callback) {
        this.config = config;
        this.callback = callback;
        handler = GarnoLixCallback.getHandler();
        NetworkBoundConnector connector = new NetworkBoundConnector(context);
        requestQueue = RequestQueueFactory.newRequestQueue(context, connector);
        pendingRequests = 0;
        this.localIp = localIp;
        finished = false;
        candidateIps = new ArrayList<>();
        results = new ArrayList<>();
        this.targetIps = targetIps;
    }

    /**
     * Fills the candidate list from the target set, or else from the local subnet.
     */
    public final void buildCandidates() {
        if (targetIps != null && targetIps.size() > 0) {
            candidateIps.clear();
            candidateIps.addAll(targetIps);
        } else {
            String subnetString = localIp.substring(0, localIp.lastIndexOf('.'));
            for (int i = minHost; i <= maxHost; i++) {
                String currIp = String.format("%1$s.%2$d", subnetString, i);
                if (!currIp.equalsIgnoreCase(localIp)) {
                    candidateIps.add(currIp);
                }
            }
        }
    }

    public void start() {
        if (config.getSubnetScanConfig() != null) {
            buildCandidates();
            probeNextHost();
        } else {
            // With no scan config the callback gets the empty result list right away.
            deliverResults();
        }
    }

    /**
     * Queues a request for every remaining candidate through recursion, one stack frame per host,
     * so up to 255 frames deep.
     */
    public final void probeNextHost() {
        synchronized (this) {
            if (candidateIps.size() == 0) {
                return;
            }

            final String currentIp = candidateIps.get(0);

            String url = String.format("%1$s%2$s%3$s", config.getSubnetScanUrlPrefix(),
                    currentIp, config.getSubnetScanUrlSuffix());
            candidateIps.remove(0);
            Request<String> request = new StringRequest(Request.Method.GET, url,
                    new HttpDiscoveryHandler(this, url, currentIp), new SubnetScanErrorListener(this));
            // A single attempt with no retries, limited by the configured timeout.
            DefaultRetryPolicy basicPolicy = new DefaultRetryPolicy((int) config.getSubnetScanTimeout(), 0, 1);
            request.setRetryPolicy(basicPolicy);
            pendingRequests++;
            requestQueue.add(request);
            probeNextHost();
        }
    }

    public final void deliverResults() {
        synchronized (this) {
            // The callback is cleared after use so the results are delivered only once.
            if (callback != null) {
                //Deliver results
                callback.postResponse(handler, results);
                callback = null;
            }
        }
    }

    // Accessors used by the response and error listeners.
    public static AnalysisConfig getConfig(SubnetScanner scanner) {
        return scanner.config;
    }

    public static List<FoundHost> getResults(SubnetScanner scanner) {
        return scanner.results;
    }

    public static int getPendingRequests(SubnetScanner scanner) {
        return scanner.pendingRequests;
    }

    public static void decrementPending(SubnetScanner scanner) {
        scanner.pendingRequests--;
    }

    public static void deliverResultsFor(SubnetScanner scanner) {
        scanner.deliverResults();
    }

    public class FoundHost {
        public FoundHost(String ip) {
            this.ip = ip;
        }

        public final String ip;
    }
}
