/*
 * Sets a trip's type details from a processing result and then saves the trip to the store. call
 * always returns null, so only these side effects matter.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

import java.util.concurrent.Callable;

final class TripTypeUpdateTask implements Callable {

    final Trip trip;
    final TripProcessor.ProcessResult tripTypeProvider;
    final DataStore tripStore;

    TripTypeUpdateTask(Trip trip, TripProcessor.ProcessResult tripTypesInfo, DataStore tripStore) {
        this.trip = trip;
        this.tripTypeProvider = tripTypesInfo;
        this.tripStore = tripStore;
    }

    @Override
    public Object call() {
        // The details are assigned before save so that the stored trip includes them.
        trip.tripTypeV2 = tripTypeProvider.getDetails();
        tripStore.save(trip);
        return null;
    }
}
