/*
 * Calls the use case's run directly, with no result wrapping.
 */
package com.lansalor.domain.architecture

internal suspend inline fun <Params, Type> BaseUseCase<Params, Type>.asyncRunBlock(params: Params)=  run(params)
