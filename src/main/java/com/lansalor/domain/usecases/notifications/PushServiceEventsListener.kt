/*
 * Callbacks for a failed push token request, a newly generated token, and an incoming message
 * given as a nullable sender and string map.
 */
package com.lansalor.domain.usecases.notifications

interface PushServiceEventsListener {

    fun onRequestPushTokenFailed(errorMessage: String?)

    fun onNewTokenGenerated(token: String?)

    fun onMessageReceived(from: String?, message: Map<String, String>?)


}
