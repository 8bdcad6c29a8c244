/*
 * Runnable counterpart of DispatchCallable that also carries a byte array for
 * replayWithSpeedLimits, along with the DataStore and the trip.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

final class DispatchRunnable implements Runnable {

    final PostTripAnalyzer dispatcher;
    final Trip trip;
    final DataStore callback;
    final byte[] payload;

    DispatchRunnable(final PostTripAnalyzer dispatcher, final byte[] payload,
                     final DataStore callback, final Trip trip) {
        this.dispatcher = dispatcher;
        this.payload = payload;
        this.callback = callback;
        this.trip = trip;
    }

    @Override
    public final void run() {
        // An empty array is passed as null, so a zero-length payload reaches the analyzer the same
        // way as DispatchCallable's missing payload.
        dispatcher.replayWithSpeedLimits((payload.length == 0) ? null : payload,
            callback, trip);
    }
}
