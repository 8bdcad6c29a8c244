/*
 * Handles one successful HTTP probe in a subnet scan: the body is tested against the scanner's
 * match pattern, a match adds a FoundHost for the path, and the pending count drops by one. The
 * response that brings the count to zero delivers the results.
 */
package com.fenvoza;

import com.android.volley.Response;
import java.util.regex.Pattern;

public class HttpDiscoveryHandler implements Response.Listener<String> {
    public final SubnetScanner discovery;
    public final String path;
    public final String url;

    public HttpDiscoveryHandler(SubnetScanner discovery, String url, String path) {
        this.discovery = discovery;
        this.url = url;
        this.path = path;
    }

    @Override
    public void onResponse(String response) {
        Logger.info("HTTPDeviceDiscovery", "Hit for: " + this.url);
        // Locking the scanner keeps result updates and the pending count consistent across
        // responses arriving on different threads.
        synchronized (this.discovery) {
            Logger.debug("HTTPDeviceDiscovery", "response", response);
            // find() accepts a match anywhere in the body, and the pattern is compiled again for
            // each response.
            if (Pattern.compile(SubnetScanner.getConfig(this.discovery).getMatchPattern()).matcher(response).find()) {
                Logger.info("HTTPDeviceDiscovery", "Match for: " + this.url);
                SubnetScanner.getResults(this.discovery).add(this.discovery.new FoundHost(this.path));
            }
            SubnetScanner.decrementPending(this.discovery);
            if (SubnetScanner.getPendingRequests(this.discovery) == 0) {
                SubnetScanner.deliverResultsFor(this.discovery);
            }
        }
    }
}
