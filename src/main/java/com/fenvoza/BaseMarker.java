/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.fenvoza;

public abstract class BaseMarker {
}
