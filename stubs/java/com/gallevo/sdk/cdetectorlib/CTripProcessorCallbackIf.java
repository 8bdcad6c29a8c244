package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's callback interface (SWIG director class, library
 * not available): the detector reports what it finds through these methods.
 */
public class CTripProcessorCallbackIf {
    public void saveEvent(CEvent event) {
    }

    public void saveTripTrailPoint(CTripTrailPoint point) {
    }

    public void leftTurnDetected(String detectorId) {
    }

    public void rightTurnDetected(String detectorId) {
    }

    public void walkingDetected(long timestamp) {
    }

    public void walkingStopped(long timestamp) {
    }
}
