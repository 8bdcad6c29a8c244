/*
 * Runs the use case with params, wrapped in resultOrDomainError.
 */
package com.lansalor.domain.architecture

internal suspend inline fun <Params, Type> BaseUseCase<Params, Type>.asyncResultBlock(params: Params) =
    run { resultOrDomainError { run(params)  }}
