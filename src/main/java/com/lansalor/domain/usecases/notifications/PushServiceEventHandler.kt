/*
 * Callback that receives the push token string when a token request completes.
 */
package com.lansalor.domain.usecases.notifications

interface PushServiceEventHandler {
    fun onTokenRequestCompleted(token: String)
}
