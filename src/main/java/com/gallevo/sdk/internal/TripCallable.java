/*
 * Defers one markTripAnalyzed(state, trip) call on the owning analyzer behind the Callable
 * interface, holding its arguments until call runs. call returns null.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

import java.util.concurrent.Callable;

final class TripCallable implements Callable<Void> {
  final PostTripAnalyzer owner;
  final DataStore state;
  final Trip trip;

  TripCallable(PostTripAnalyzer owner, DataStore state, Trip trip) {
    this.owner = owner;
    this.state = state;
    this.trip = trip;
  }

  @Override
  public final Void call() {
    owner.markTripAnalyzed(state, trip);
    return null;
  }
}
