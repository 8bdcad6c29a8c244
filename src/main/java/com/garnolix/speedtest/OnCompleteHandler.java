package com.garnolix.speedtest;

/**
 * Results of a SpeedTest: a full run reports ping, download and upload together; a single
 * download or upload measurement reports its own speed.
 */
public interface OnCompleteHandler {
    void onComplete(double ping, double download, double upload);

    /**
     * Implementers must provide both overloads, even if they only run one kind of test.
     */
    void onComplete(double speed, SpeedTest.TestType type);
}
