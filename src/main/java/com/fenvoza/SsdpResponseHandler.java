/*
 * Volley success listener for one SSDP request. Under the query's lock it stores the response
 * under its key and asks the query to check for completion. Once the responses map is null, the
 * response is dropped.
 */
package com.fenvoza;

import com.android.volley.Response;

public class SsdpResponseHandler implements Response.Listener<String> {

    public final SsdpQuery discovery;
    public final String key;

    public SsdpResponseHandler(SsdpQuery discovery, String key) {
        this.discovery = discovery;
        this.key = key;
    }

    @Override
    public void onResponse(String result) {
        Logger.debug("SSDPQuery", "response", result);
        synchronized (discovery) {
            if (SsdpQuery.getResponses(discovery) != null) {
                SsdpQuery.getResponses(discovery).put(key, result);
                SsdpQuery.checkFinished(discovery);
            }
        }
    }

}
