/*
 * Maps any throwable to a BaseException: one that already is passes unchanged, a cancellation
 * becomes JobCancelledException, and anything else becomes UnExpectedException.
 */
@file:JvmName("LocalizedDomainErrorKt")

package com.lansalor.domain.errors

import java.util.concurrent.CancellationException

fun returnBaseException(e: Throwable): BaseException {
    return when (e) {
        is BaseException -> e
        is CancellationException -> JobCancelledException(e)
        else -> UnExpectedException(e)
    }
}
