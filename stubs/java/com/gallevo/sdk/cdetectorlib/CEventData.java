package com.gallevo.sdk.cdetectorlib;

/**
 * Stand-in for the native detector library's events of one detector (SWIG class, library not
 * available): the detector id and its events.
 */
public class CEventData {
    private String detectorId = "";
    private CEventList events = new CEventList();

    /** Sets the detector id. */
    public void a(String detectorId) {
        this.detectorId = detectorId;
    }

    /** The detector id. */
    public String a() {
        return detectorId;
    }

    /** Sets the events. */
    public void a(CEventList events) {
        this.events = events;
    }

    /** The events. */
    public CEventList b() {
        return events;
    }
}
