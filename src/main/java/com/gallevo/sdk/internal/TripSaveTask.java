/*
 * Callable that wraps a single call, markTripAnalyzed(listener, trip) on the given analyzer, so
 * the work can run wherever a Callable is accepted. It always returns null.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

import java.util.concurrent.Callable;

final class TripSaveTask implements Callable<Object> {
    final PostTripAnalyzer manager;
    final DataStore listener;
    final Trip trip;

    TripSaveTask(PostTripAnalyzer managerObj, DataStore listener, Trip trip) {
        this.manager = managerObj;
        this.listener = listener;
        this.trip = trip;
    }

    @Override
    public final Object call() {
        this.manager.markTripAnalyzed(this.listener, this.trip);
        return null;
    }
}
