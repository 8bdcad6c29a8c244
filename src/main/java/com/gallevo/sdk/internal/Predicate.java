package com.gallevo.sdk.internal;

import javax.annotation.Nullable;

/**
 * Test applied to one value; the input may be null.
 */
public interface Predicate<T> {

    /**
     * Returns the result of applying this predicate to {@code input}.
     */
    boolean apply(@Nullable T input);
}
