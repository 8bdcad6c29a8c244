/*
 * Runs the use case inline when blocking is true, otherwise as an async job on its dispatcher;
 * both paths go through resultOrDomainError.
 */
package com.lansalor.domain.architecture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun <Params, Type> BaseUseCase<Params, Type>.invokeBlock(
    scope: CoroutineScope,
    blocking: Boolean = false,
    params: Params
): Result<Type> {
    return if (blocking)
        resultOrDomainError { run(params) }
    else with(scope) {
        // The Deferred is stored in job before awaiting, so it can be reached while the work is
        // still running.
        job = scope.async(coroutineDispatcher) { resultOrDomainError { run(params) } }
        job.await()
    }
}
