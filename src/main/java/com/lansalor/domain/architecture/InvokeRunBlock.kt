/*
 * Forwards params straight to the use case's run without wrapping.
 */
package com.lansalor.domain.architecture

internal suspend inline fun <Params, Type> BaseUseCase<Params, Type>.invokeRunBlock(params: Params) = run(params)
