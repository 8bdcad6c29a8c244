/*
 * Launches a block on DispatcherProvider.io, either in a given scope or in the scope of a
 * CoroutineAware object. Both forms return the Job so the caller can cancel it.
 */
@file:JvmName("CoroutineAwareKt")

package com.lansalor.domain.utils

import com.lansalor.domain.architecture.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.runInCoroutine(block: suspend CoroutineScope.() -> Unit): Job = this.launch(DispatcherProvider.io, block = block)

fun CoroutineAware.runInCoroutine(block: suspend CoroutineScope.() -> Unit): Job = coroutineScope
        .runInCoroutine(block)
