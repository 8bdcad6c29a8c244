/*
 * Runs one detection pass between start and stop. start builds a new heuristic and GPS accumulator
 * at the given time, and processGps feeds each fix to both. stop settles tripEnded from the
 * heuristic's finish() and resets the accumulator. Fixes that arrive before start or after stop
 * are logged and ignored.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * Combines a trip-end heuristic with a GPS stop accumulator. tripEnded starts false and is set back
 * to false on every start(), until the heuristic decides.
 */
public final class TripEndDetector {
    private TripValidDetector heuristic;
    private GpsAccumulator stopDetector;
    private boolean started;
    private boolean tripEnded = false;

    public final void start(long timestamp) {
        this.heuristic = new TripValidDetector();
        this.heuristic.start(timestamp);
        this.stopDetector = new GpsAccumulator();
        this.stopDetector.start(timestamp);
        this.started = true;
        this.tripEnded = false;
    }

    public final void processGps(GPS gps) {
        if (!this.started) {
            GallevoLogger.debugTagged("TripEndDetector", "processGPS",
                    "TripEndDetector.processGPS() called when not started");
            return;
        }
        // A null result means undecided and keeps the previous verdict.
        Boolean result = this.heuristic.processGps(gps);
        if (result != null) {
            this.tripEnded = result;
        }
        this.stopDetector.update(gps);
    }

    public final boolean isTripEnded() {
        return this.tripEnded;
    }

    public final boolean isStopped() {
        return this.stopDetector.isActive();
    }

    public final void stop() {
        if (!this.started) {
            return;
        }
        // The finish() verdict stays readable through isTripEnded until the next start.
        this.tripEnded = this.heuristic.finish();
        this.heuristic = null;
        this.stopDetector.reset();
        this.started = false;
    }
}
