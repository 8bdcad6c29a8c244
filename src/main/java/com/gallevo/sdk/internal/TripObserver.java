/*
 * Declares an interface with no methods, so any class may implement it.
 */
package com.gallevo.sdk.internal;

public interface TripObserver {
}
