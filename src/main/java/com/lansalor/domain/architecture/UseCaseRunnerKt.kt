package com.lansalor.domain.architecture

import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.utils.CoroutineAware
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

/**
 * The form most callers use: [onSuccess] gets the result as the action returned it.
 */
@Suppress("UNCHECKED_CAST")
fun <Result : Any?> Any?.useCaseRunner(
    scope: CoroutineScope,
    block: suspend () -> Result,
    onSuccess: suspend (Result) -> Unit,
    onError: (BaseException) -> Unit = {}
): Job = useCaseRunner(scope, block, onResult = { onSuccess(it as Result) }, onError = onError)

/**
 * The form of callers that own a coroutine scope and name themselves as the invocation context.
 */
fun <Result : Any?> useCaseRunner(
    coroutineAware: CoroutineAware,
    coroutineScope: CoroutineScope,
    block: suspend () -> Result,
    onSuccess: suspend (Result) -> Unit = {},
    onError: (BaseException) -> Unit = {}
): Job = coroutineAware.useCaseRunner(coroutineScope, block, onSuccess, onError)
