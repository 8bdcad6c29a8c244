/*
 * Holds values recorded while a trip starts or ends in one map keyed by fixed string names, with a
 * typed getter and setter for each. Every getter returns null until its setter has run. Primitive
 * setters box their argument, so callers that unbox getMaybeTripStartTimestamp or
 * getTripStartReason must check for null first.
 */
package com.gallevo.sdk.internal;

import java.util.HashMap;

public final class TripStartState {
    private HashMap<String, Object> values;

    public TripStartState() {
        this.values = new HashMap<>();
    }

    public final Long getMaybeTripStartTimestamp() {
        return (Long) values.get("kMaybeTripStartTimestamp");
    }

    public final Object getTripStartLocation() {
        return values.get("kTripStartLocation");
    }

    public final String getTripEndReason() {
        return (String) values.get("kTripEndReason");
    }

    public final void setMaybeTripStartTimestamp(long j) {
        values.put("kMaybeTripStartTimestamp", j);
    }

    public final void setTripStartReason(int i) {
        values.put("kTripStartReason", i);
    }

    public final Integer getTripStartReason() {
        return (Integer) values.get("kTripStartReason");
    }

    public final void setTripStartLocation(Object location) {
        values.put("kTripStartLocation", location);
    }

    public final void setTripEndReason(String reason) {
        values.put("kTripEndReason", reason);
    }
}
