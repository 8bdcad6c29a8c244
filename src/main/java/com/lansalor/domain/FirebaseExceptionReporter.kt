/*
 * Sends messages and caught exceptions to Firebase Crashlytics.
 */
package com.lansalor.domain

import com.google.firebase.crashlytics.FirebaseCrashlytics

class FirebaseExceptionReporter : ExceptionReporter {
    /**
     * The Crashlytics instance is fetched only on first use, not when the reporter is constructed.
     */
    private val firebase by lazy {
        FirebaseCrashlytics.getInstance()
    }

    override fun logMessage(message: String) {
        firebase.log(message)
    }

    override fun logException(e: Exception) {
        firebase.recordException(e)
    }
}
