package com.gallevo.sdk.cdetectorlib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native detector library's list of per-detector events (SWIG class, library
 * not available).
 */
public class CEventDataList {
    final List<CEventData> items = new ArrayList<>();

    /** Adds the events of one detector. */
    public void a(CEventData data) {
        items.add(data);
    }
}
