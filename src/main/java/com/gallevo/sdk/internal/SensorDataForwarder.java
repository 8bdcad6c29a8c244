/*
 * Relays each motion sensor reading to the trip processor after stamping it with its arrival time
 * from the SDK clock.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.Barometer;
import com.gallevo.sdk.manager.TripProcessor;

// motion listener to forward to trip processor
final class SensorDataForwarder implements MotionSensorManager.MotionListener {
  final TripProcessor tripProcessor;

  SensorDataForwarder(TripProcessor tripProcessor) {
    this.tripProcessor = tripProcessor;
  }

  @Override
  public final void onRawAccelerometer(AccidentRawAccelerometer rawAccelerometer) {
    // Accelerometer and barometer readings are stamped in place, so the caller's object is
    // changed.
    rawAccelerometer.receivedAtTimestamp = Clock.currentTimeMillis();
    tripProcessor.processAccelerometer(rawAccelerometer);
  }

  @Override
  public final void onMotion(AccidentMotion accidentMotion) {
    // Accident motion is stamped by building a copy through its builder; the processor receives
    // that copy, not the object passed in.
    accidentMotion = new AccidentMotion.Builder(accidentMotion)
        .setReceivedAtTimestamp(Clock.currentTimeMillis()).build();

    tripProcessor.processAccidentMotion(accidentMotion);
  }

  @Override
  public final void onBarometer(Barometer barometer) {
    barometer.receivedAtTimestamp = Clock.currentTimeMillis();
    tripProcessor.processBarometer(barometer);
  }
}
