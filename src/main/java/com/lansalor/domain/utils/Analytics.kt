/*
 * Declares a single entry point for logging a FirebaseEvent.
 */
package com.lansalor.domain.utils

import com.lansalor.domain.usecases.analytics.events.FirebaseEvent

interface Analytics {
    fun logEvent(event: FirebaseEvent)
}
