/*
 * Contract a host implements to give the JS bridge user, environment and display values, plus
 * actions for logging and setting a request id.
 */
package com.lansalor.webextension.domain

interface JsBridgeCommonActionsExecutor {

    val userId: String
    val environment: String
    val isDebug: Boolean
    val locale: String
    val timeZone: String?
    val displayMode: String?
    val appInfo: String?
    val deviceInfo: String?

    fun addLogEntry(message: Any?)
    fun setUserRequestId(requestId: String)
}
