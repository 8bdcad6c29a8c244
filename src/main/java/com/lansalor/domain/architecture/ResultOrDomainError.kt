package com.lansalor.domain.architecture

import com.lansalor.domain.errors.returnBaseException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The block's value, or its failure as a BaseException (a LocalizedDomainError stays as it is);
 * cancellation is not caught.
 */
inline fun <R> resultOrDomainError(block: () -> R): Result<R> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that it still stops the coroutine instead of becoming a
        // failed Result.
        throw e
    } catch (e: Exception) {
        // Only Exception is caught; Errors propagate.
        Result.failure(returnBaseException(e))
    }
