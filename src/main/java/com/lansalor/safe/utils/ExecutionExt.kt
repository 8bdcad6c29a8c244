package com.lansalor.safe.utils

import android.os.Handler
import android.os.Looper

/**
 * Executes the given block of code on the main thread.
 *
 * @param action needs to be executed on main thread
 */
fun runOnMainLooper(action: () -> Unit) {
    // Always posts, even from the main thread, so the action runs later and never inline.
    Handler(Looper.getMainLooper()).post {
        action.invoke()
    }
}
