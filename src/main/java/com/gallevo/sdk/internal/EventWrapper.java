/*
 * Builds a detector-side CEvent from an Event by copying its times, detector id, coordinates and
 * severity through the inherited setters.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.cdetectorlib.CEvent;
import com.gallevo.sdk.data.Event;

public final class EventWrapper extends CEvent {

    public EventWrapper(final Event event) {
        setTimestamp(event.timestamp);
        setTimestampEnd(event.timestampEnd);
        // Data is set only when present, so the CEvent keeps its own default otherwise.
        if (event.data != null) {
            setData(event.data);
        }
        setEventDetectorId(event.eventDetectorId);
        // An event type that DetectionPolicy cannot map becomes Unknown rather than null.
        final EventType eventType = DetectionPolicy.toDetectorType(event.eventType);
        setEventType(eventType == null ? EventType.Unknown : eventType);
        setLatitudeStart(event.latitudeStart);
        setLongitudeStart(event.longitudeStart);
        setLatitudeEnd(event.latitudeEnd);
        setLongitudeEnd(event.longitudeEnd);
        setSeverity(GpsPriority.swigToEnum(event.severity));
    }
}
