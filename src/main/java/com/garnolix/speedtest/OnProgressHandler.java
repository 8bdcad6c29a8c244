package com.garnolix.speedtest;

/**
 * Progress of a SpeedTest: a full run reports all three values so far; a single download or
 * upload measurement reports its own speed.
 */
public interface OnProgressHandler {
    void onProgress(SpeedTest.State state, float progress, double ping, double download, double upload);

    /**
     * As with the completion handler, both overloads must be implemented.
     */
    void onProgress(SpeedTest.State state, float progress, double speed, SpeedTest.TestType type);
}
