/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package com.gallevo.sdk.internal;

public final class Placeholder {
}
