/*
 * Marks a type that owns a CoroutineScope, which runInCoroutine launches into.
 */
package com.lansalor.domain.utils

import kotlinx.coroutines.CoroutineScope

interface CoroutineAware {
    val coroutineScope: CoroutineScope
}
