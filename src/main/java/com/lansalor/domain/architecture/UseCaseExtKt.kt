/*
 * Runs a use case, turning any Throwable into an onError call and a null result.
 */
package com.lansalor.domain.architecture

suspend fun <Params: Any, Type: Any?> BaseUseCase<Params, Type>.safeRun(params: Params, onError: (Throwable) -> Unit): Type? {
    return try {
        run(params)
    } catch (t: Throwable) {
        onError(t)
        null
    }
}
