package com.gallevo.sdk.cpp;

import com.gallevo.sdk.internal.TripObserver;

/**
 * Stand-in for the native data source the transit detector reads stored data through (JNI class,
 * library not available): it holds the store it was made for.
 */
public class JDataSource {
    private final TripObserver store;

    public JDataSource(TripObserver store) {
        this.store = store;
    }
}
