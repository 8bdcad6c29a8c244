/*
 * Volley error listener for one SSDP request. Under the query's lock it stores the error text
 * under its key and lets the query check whether every request has been answered. Once the errors
 * map is null, nothing is stored.
 */
package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SsdpErrorHandler implements Response.ErrorListener {

    public final SsdpQuery discovery;
    public final String key;

    public SsdpErrorHandler(SsdpQuery discovery, String key) {
        this.discovery = discovery;
        this.key = key;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        synchronized (discovery) {
            if (SsdpQuery.getErrors(discovery) != null) {
                SsdpQuery.getErrors(discovery).put(key, error.toString());
                SsdpQuery.checkFinished(discovery);
            }
        }
    }

}
