package com.lansalor.domain.architecture

import com.lansalor.domain.errors.BaseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

fun <Result : Any?> Any?.useCaseRunner(
    scope: CoroutineScope,
    action: suspend () -> Result,
    preAction: suspend () -> Unit = {},
    onResult: suspend (Result?) -> Unit = {},
    onError: (BaseException) -> Unit = {}
): Job {
    // The receiver becomes the invocation context logged with uncaught errors; it may be null.
    val invocationContext = this

    // A new runner per call; it holds no state between invocations.
    return UseCaseRunner()
        .invoke(
            scope = scope,
            action = action,
            preAction = preAction,
            onResult = onResult,
            onError = onError,
            invocationContext = invocationContext
        )
}
