/*
 * Like asyncResultBlock, this runs params through run inside resultOrDomainError.
 */
package com.lansalor.domain.architecture

internal suspend inline fun <Params, Type> BaseUseCase<Params, Type>.invokeAsyncResultBlock( params: Params)=
	run { resultOrDomainError { run(params)} }
