/*
 * Keeps the coroutine dispatchers in one place; each property is a getter, so every read returns
 * the current Dispatchers value.
 */
package com.lansalor.domain.architecture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

object DispatcherProvider {

    val main: MainCoroutineDispatcher get() = Dispatchers.Main

    val default: CoroutineDispatcher get() = Dispatchers.Default

    val io: CoroutineDispatcher get() = Dispatchers.IO

    val unconfined: CoroutineDispatcher get() = Dispatchers.Unconfined

}
