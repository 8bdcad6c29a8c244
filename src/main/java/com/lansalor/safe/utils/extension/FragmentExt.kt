package com.lansalor.safe.utils.extension

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Restarts block each time the fragment reaches RESUMED and cancels it on pause. Cancelling the
 * returned Job ends this, and block's result is dropped.
 */
fun <T> Fragment.runWhileResumed(block: suspend () -> T): Job =
    this.lifecycleScope.launch {
        this@runWhileResumed.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            block()
        }
    }
