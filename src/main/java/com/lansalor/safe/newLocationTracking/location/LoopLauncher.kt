/*
 * Runs repeating suspend actions in child coroutines of the caller's context and logs each pass.
 * launchLoop waits a fixed delay after every action. launchDynamicLoop wakes every minute, rereads
 * its interval supplier and runs the action once that much time has passed since the last run.
 * Neither loop has an exit condition, so only cancelling the surrounding job stops them.
 */
package com.lansalor.safe.newLocationTracking.location

import com.lansalor.logger.ArloLog
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoopLauncher {

    suspend fun launchLoop(
        tag: String,
        interval: Long,
        action: suspend () -> Unit
    ) {
        // launch returns at once, but the new coroutine is a child of the caller's Job, so the
        // caller's scope cannot complete until that Job is cancelled.
        CoroutineScope(coroutineContext).launch {
            while (true) {
                ArloLog.d(tag, "Loop iteration by tag: $tag.")
                action()
                delay(interval)
            }
        }
    }

    suspend fun launchDynamicLoop(
        tag: String,
        interval: () -> Long,
        action: suspend () -> Unit
    ) {
        CoroutineScope(coroutineContext).launch {
            // Starting at zero means the first check passes, so the action runs immediately.
            var lastSentTimestamp = 0L
            // Wakes up at a fixed period and runs the action only once the current interval has elapsed.
            while (true) {
                ArloLog.d(tag, "Loop iteration by tag: $tag.")
                if (isTimeSignificant(lastSentTimestamp, interval)) {
                    action()
                    lastSentTimestamp = getCurrentMillis()
                }
                delay(CHECK_INTERVAL_UPDATED_TIME)
            }
        }
    }

    internal fun isTimeSignificant(
        lastSentTimestamp: Long,
        interval: () -> Long
    ): Boolean {
        // With a 300_000 ms interval, a check 240_000 ms after the last run fails, so the next run
        // happens on a later one-minute tick.
        return getCurrentMillis() - lastSentTimestamp >= interval()
    }

    internal fun getCurrentMillis() = System.currentTimeMillis()

    private companion object {
        private const val CHECK_INTERVAL_UPDATED_TIME = 60_000L
    }
}
