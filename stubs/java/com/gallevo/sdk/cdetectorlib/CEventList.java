package com.gallevo.sdk.cdetectorlib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native detector library's event vector (SWIG class, library not available).
 */
public class CEventList {
    final List<CEvent> events = new ArrayList<>();

    /** Adds an event. */
    public void a(CEvent event) {
        events.add(event);
    }

    public int size() {
        return events.size();
    }
}
