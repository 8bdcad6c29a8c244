/*
 * Sends log calls to Android's Log and drops any whose level is above the configured default.
 */
package com.lansalor.logger.loggers.system

import android.util.Log
import com.lansalor.logger.common.ArloContext
import com.lansalor.logger.common.Logger

class SystemLogger(private val defaultLogLevel: Int) : Logger {
    override fun log(
        level: Int,
        context: ArloContext,
        tag: String,
        message: String?,
        throwable: Throwable?
    ) {
        // The check keeps levels at or below the default. With a default of 3, levels 0 to 3 are
        // logged and 4 and 5 are dropped. Levels outside 0 to 5 match no branch and are ignored.
        // The context is never used.
        if (defaultLogLevel >= level) {
            // Own level scale: 0 is the most severe, 5 the most verbose
            when (level) {
                5 -> Log.v(tag, message, throwable)
                // Debug and info replace a null message with an empty string.
                4 -> Log.d(tag, message ?: "", throwable)
                3 -> Log.i(tag, message ?: "", throwable)
                2 -> Log.w(tag, message, throwable)
                1 -> Log.e(tag, message, throwable)
                0 -> Log.wtf(tag, message, throwable)
            }
        }
    }
}
