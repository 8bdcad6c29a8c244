/*
 * Marker interface with no methods; implementing types are only tagged by it.
 */
package com.gallevo.sdk.internal;

public interface EventMarker {
}
