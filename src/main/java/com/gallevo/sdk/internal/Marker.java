/*
 * Declares an empty interface with no methods or constants.
 */
package com.gallevo.sdk.internal;

public interface Marker {
}
