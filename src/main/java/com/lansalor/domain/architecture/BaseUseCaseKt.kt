/*
 * Lets a use case taking Unit be invoked or started asynchronously without passing Unit
 * explicitly.
 */
package com.lansalor.domain.architecture

import kotlinx.coroutines.Deferred

suspend operator fun <Result : Any?> BaseUseCase<Unit, Result>.invoke(
    blocking: Boolean = false
): Result {
    return invoke(Unit, blocking)
}

suspend fun <Result : Any?> BaseUseCase<Unit, Result>.async(): Deferred<Result> =
    async(Unit)
