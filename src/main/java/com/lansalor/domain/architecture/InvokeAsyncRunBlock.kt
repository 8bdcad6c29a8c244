/*
 * Like asyncRunBlock, this forwards params straight to run without wrapping.
 */
package com.lansalor.domain.architecture

internal suspend inline fun <Params, Type> BaseUseCase<Params, Type>.invokeAsyncRunBlock( params: Params)= run(params)
