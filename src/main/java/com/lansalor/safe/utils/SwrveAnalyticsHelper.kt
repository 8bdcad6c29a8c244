/*
 * Implements SwrveAnalytics by forwarding user identity, attribute updates and events to the Swrve
 * SDK. identifyUser suspends until Swrve answers through its callback. It then resumes normally on
 * both success and error, so a failed identify is only logged and never surfaces to the caller as
 * an exception.
 */
package com.lansalor.safe.utils

import com.lansalor.domain.utils.SwrveAnalytics
import com.lansalor.logger.ArloLog
import com.swrve.sdk.SwrveIdentityResponse
import com.swrve.sdk.SwrveSDK
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object SwrveAnalyticsHelper : SwrveAnalytics {
    const val TAG = "Swrve-Analytics"
    override suspend fun identifyUser(userId: String) {
        return suspendCancellableCoroutine { continuation ->
            SwrveSDK.identify(
                userId,
                object : SwrveIdentityResponse {
                    override fun onSuccess(status: String?, swrveId: String?) {
                        ArloLog.d(TAG, "user successfully linked to swrve")
                        continuation.resume(Unit)
                    }

                    override fun onError(responseCode: Int, errorMessage: String?) {
                        ArloLog.d(TAG, "swrve identify user error $errorMessage")
                        // Resuming with Unit on error lets the caller continue exactly as if
                        // linking had succeeded.
                        continuation.resume(Unit)
                    }
                }
            )
        }
    }

    override fun updateUserAttributes(attributes: Map<String, String>) {
        // The attribute map is passed straight to Swrve without checks.
        SwrveSDK.userUpdate(attributes)
    }

    override fun triggerEvent(eventName: String) {
        SwrveSDK.event(eventName)
    }
}
