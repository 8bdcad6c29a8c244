package com.lansalor.safe.utils

import kotlinx.coroutines.delay

/**
 * Execute a suspend function in loop running under a coroutine scope.
 * This scope needs to exit in order for the loop to stop (like inside a
 * viewModelScope of a ViewModel, that gets cancelled).
 */
suspend inline fun suspendLoop(interval: Long, action: () -> Unit) {
    // There is no exit condition; the loop ends only when the coroutine is cancelled, which
    // delay() detects.
    while (true) {
        // The action runs once right away, before the first wait.
        action()
        delay(interval)
    }
}
