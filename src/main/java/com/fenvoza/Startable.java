package com.fenvoza;

/**
 * A probe that runs on its own once started and can be stopped early.
 */
public interface Startable {
    /**
     * Begins the probe, which then runs on its own until it ends or is cancelled.
     */
    void start();

    /**
     * Stops the probe before it finishes on its own.
     */
    void cancel();
}
