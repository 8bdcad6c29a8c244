package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A host that did not answer the subnet scan's request counts as done without a match.
 */
public class SubnetScanErrorListener implements Response.ErrorListener {
    public final SubnetScanner discovery;

    public SubnetScanErrorListener(SubnetScanner discovery) {
        this.discovery = discovery;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Locking on the scanner makes the decrement and the zero check one step, so results are
        // delivered once, by the last pending request.
        synchronized (discovery) {
            SubnetScanner.decrementPending(discovery);
            if (SubnetScanner.getPendingRequests(discovery) == 0) {
                SubnetScanner.deliverResultsFor(discovery);
            }
        }
    }
}
