package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * An interface to control the lifecycle of an internal component.
 */
public interface SensorLifecycle {

    /**
     * Starts the lifecycle.
     */
    void start(Context context);

    /**
     * Stops the lifecycle.
     */
    void stop(Context context);

    /**
     * Whether the lifecycle has started or not
     *
     * @return true if started, false otherwise
     */
    boolean isRunning(Context context);

    /**
     * Whether the lifecyle is in an enabled state
     *
     * @return true if enabled, false otherwise
     */
    boolean isEnabled(Context context);

    /**
     * Checks if the client supports the needed device functionality
     *
     * @return true if supported, false otherwise
     */
    boolean isSupported(Context context);

}
