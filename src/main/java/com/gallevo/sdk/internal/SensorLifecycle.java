package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * Controls the activity recognition updates of one platform: the periodic activity updates and
 * the activity transition updates.
 */
public interface SensorLifecycle {

    /**
     * Starts the periodic activity updates.
     *
     * @return true if they were started
     */
    boolean startActivityUpdates(Context context);

    /**
     * Stops the periodic activity updates.
     */
    void stopActivityUpdates(Context context);

    /**
     * Stops the activity updates and releases what they hold.
     */
    void teardownActivityUpdates(Context context);

    /**
     * Starts the activity transition updates.
     *
     * @return true if the request was sent and its answer is still to come (Google Play services
     *     then notifies {@code GallevoImpl2.vehicleLock} once it has answered); false if nothing
     *     was requested or the answer came already
     */
    boolean startActivityTransitionUpdates(Context context);

    /**
     * Stops the activity transition updates.
     *
     * @return true if they were running
     */
    boolean stopActivityTransitionUpdates(Context context);
}
