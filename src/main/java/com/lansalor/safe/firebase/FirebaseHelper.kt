/*
 * Sends analytics events to Firebase Analytics and writes each one to the debug log first; the
 * top-level logEvent forwards to the singleton.
 */
package com.lansalor.safe.firebase

import androidx.core.os.bundleOf

import com.lansalor.domain.usecases.analytics.events.FirebaseEvent
import com.lansalor.domain.utils.Analytics
import com.lansalor.logger.ArloLog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object FirebaseHelper : Analytics {

    private val TAG = this::class.java.simpleName

    /**
     * Lazy, so Firebase Analytics is first obtained when an event is logged.
     */
    private val analytics: FirebaseAnalytics by lazy { Firebase.analytics }

    override fun logEvent(event: FirebaseEvent) {
        ArloLog.d(TAG, "Event: ${event.event.name}; source: ${event.source}")

        // The event's name becomes the Firebase event name and its source name goes in app_source.
        analytics.logEvent(event.event.name, bundleOf("app_source" to event.source.sourceName))
    }
}

fun logEvent(event: FirebaseEvent) {
    FirebaseHelper.logEvent(event)
}
