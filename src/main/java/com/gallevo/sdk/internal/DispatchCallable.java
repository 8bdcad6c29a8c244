/*
 * Defers one call to PostTripAnalyzer.replayWithSpeedLimits so it can run as a Callable: the byte
 * argument is always null, the stored DataStore and trip are passed through, and call always
 * returns null.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Trip;

import java.util.concurrent.Callable;

final class DispatchCallable implements Callable {
  final PostTripAnalyzer dispatcher;
  final DataStore payload;
  final Trip trip;

  DispatchCallable(final PostTripAnalyzer dispatcher, final DataStore payload,
                   final Trip trip) {
    this.dispatcher = dispatcher;
    this.payload = payload;
    this.trip = trip;
  }

  @Override
  public final Object call() {
    dispatcher.replayWithSpeedLimits(null, payload, trip);
    return null;
  }
}
