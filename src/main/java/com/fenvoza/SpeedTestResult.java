package com.fenvoza;

/**
 * A speed-test server the configuration names: label is its "host:port", complete tells whether
 * it is spoken to over HTTPS.
 */
public class SpeedTestResult {
    public final String label;
    public final boolean complete;

    public SpeedTestResult(String label, boolean complete) {
        this.label = label;
        this.complete = complete;
    }
}
