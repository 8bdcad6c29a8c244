/*
 * Keeps a counter that drops back to zero once a full second passes without an increment.
 * Construction and each increment restart one coroutine timer, whose expiry resets the value and
 * clears isTimerActive.
 */
package com.lansalor.commonaccount.Model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SelfResettingInt @JvmOverloads constructor(value: Int, private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)) {
    var value: Int = value

    private var timerJob: Job? = null
    var isTimerActive: Boolean = false

    private val TAP_EXPIRY_TIMER: Long = 1000
    private val DEFAULT_RESET_VAL = 0

    init {
        startDefaultCountExpiryTimer()
    }

    fun increment() {
        this.value = this.value + 1
        startDefaultCountExpiryTimer()
    }

    // Restarts the timer that resets the value once it expires
    private fun startDefaultCountExpiryTimer() {
        // Cancelling first leaves only one pending reset; for example, increments at 0 ms and 600
        // ms reset the value at 1600 ms, not at 1000 ms.
        timerJob?.cancel()
        isTimerActive = true
        timerJob = startCoroutineTimer {
            this.value = DEFAULT_RESET_VAL
            isTimerActive = false
        }
    }

    private fun startCoroutineTimer(action: () -> Unit): Job {
        return coroutineScope.launch {
            delay(TAP_EXPIRY_TIMER)
            action()
        }
    }
}
