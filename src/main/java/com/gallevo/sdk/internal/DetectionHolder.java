/*
 * Empty final class with no fields or methods.
 */
package com.gallevo.sdk.internal;

public final class DetectionHolder {
}
