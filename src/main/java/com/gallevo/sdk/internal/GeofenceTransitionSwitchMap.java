/*
 * Empty final class with no fields or methods of its own.
 */
package com.gallevo.sdk.internal;

public final class GeofenceTransitionSwitchMap {
}
