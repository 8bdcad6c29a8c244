/*
 * Gathers the values the web page can read through the JS bridge, mixing common app and device
 * data with help center auth data.
 */
package com.lansalor.helpcenter.domain.actions.executors

import com.lansalor.webextension.domain.JsBridgeCommonActionsExecutor

class CompoundJsBridgeHelpCenterActionsExecutor(
    private val jsBridgeActionsExecutor: JsBridgeCommonActionsExecutor,
    private val helpCenterAuthDataProvider: HelpCenterAuthDataProvider
) {
    val allProperties: Map<String, Any?>
        get() {
            // Rebuilt on every access, so each read sees the providers' current values; mapOf
            // keeps this key order, and the debug key comes from isDebug.
            val result = mapOf(
                "userId" to jsBridgeActionsExecutor.userId,
                "deviceInfo" to jsBridgeActionsExecutor.deviceInfo,
                "appInfo" to jsBridgeActionsExecutor.appInfo,
                "locale" to jsBridgeActionsExecutor.locale,
                "timeZone" to jsBridgeActionsExecutor.timeZone,
                "displayMode" to jsBridgeActionsExecutor.displayMode,
                "environment" to jsBridgeActionsExecutor.environment,
                "debug" to jsBridgeActionsExecutor.isDebug,
                "token" to helpCenterAuthDataProvider.token,
                "fingerprintId" to helpCenterAuthDataProvider.fingerprintId,
            )

            return result
        }
}
