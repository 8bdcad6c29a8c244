package com.lansalor.domain.utils

/**
 * This is the definition of the project library to be shared.
 *
 */
interface SwrveAnalytics {
    /**
     * Event and attribute calls are fire-and-forget; only identifyUser suspends.
     */
    fun triggerEvent(eventName: String)
    fun updateUserAttributes(attributes: Map<String, String>)

    suspend fun identifyUser(userId: String)
}
