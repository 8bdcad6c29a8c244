package com.lansalor.domain.architecture

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * A use case: [run] does the work; callers go through [invoke] or [async], which run it on
 * [coroutineDispatcher] (or in the caller's coroutine when blocking) and throw its failure as a
 * BaseException.
 */
abstract class BaseUseCase<Params, Type> {

    /** The latest non-blocking invocation. */
    lateinit var job: Deferred<Result<Type>>

    /**
     * Subclasses override this to run on another dispatcher.
     */
    open val coroutineDispatcher: CoroutineDispatcher
        get() = DispatcherProvider.io

    abstract suspend fun run(params: Params): Type

    /**
     * coroutineScope returns only after every child started in it has finished. A failed Result is
     * rethrown by getOrThrow.
     */
    suspend operator fun invoke(params: Params, blocking: Boolean = false): Type =
        coroutineScope { invokeBlock(this, blocking, params) }.getOrThrow()

    /** Starts the use case in the caller's coroutine and returns at once. */
    suspend fun async(params: Params): Deferred<Type> =
        CoroutineScope(coroutineContext).async(coroutineDispatcher) { asyncResultBlock(params).getOrThrow() }
}
