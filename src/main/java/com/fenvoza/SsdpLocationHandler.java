/*
 * Handles the body fetched from an SSDP location URL. It wraps the target, the body and the
 * service name in a DiscoveryResult whose third field is null, and passes that result with the
 * query to the listener.
 */
package com.fenvoza;

import android.util.Log;

import com.android.volley.Response;

public class SsdpLocationHandler implements Response.Listener<String> {

    public final SsdpQuery discovery;
    public final String target;
    public final String serviceName;

    public SsdpLocationHandler(SsdpQuery discovery, String target, String serviceName) {
        this.discovery = discovery;
        this.target = target;
        this.serviceName = serviceName;
    }

    @Override
    public void onResponse(String s) {
        Log.d("SSDPQuery", "Location response is: " + s);
        Logger.debug("SSDPQuery", "response", s);
        synchronized (discovery) {
            SsdpQuery.DiscoveryResult result = discovery.new DiscoveryResult(target, s,
                    null, this.serviceName);
            // With no listener set, the result is built and then dropped.
            if(SsdpQuery.getListener(discovery) != null) {
                SsdpQuery.getListener(discovery).onLocationResolved(SsdpQuery.getQuery(discovery), result);
            }
        }
    }
}
