/*
 * Coroutine exception handler for the nearby beacon scanner that logs uncaught exceptions and
 * their message; its context key comes from the constructor.
 */
package com.gallevo.sdk.internal

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import com.gallevo.sdk.internal.GallevoLogger.debugWithException

/**
 * Exception handler for nearby beacon scanner
 */
class NearbyBeaconsExceptionHandler(key: CoroutineExceptionHandler.Key): AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Nothing is rethrown, so the failure ends with this log entry.
        debugWithException("NearbyBeaconsScanner\$initCoroutineContext\$\$inlined\$CoroutineExceptionHandler\$1",
                "handleException", exception,
                "Error in nearby beacon scanner: ${exception.message}")
    }
}
