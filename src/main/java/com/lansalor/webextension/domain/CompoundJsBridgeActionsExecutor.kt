/*
 * Calls each registered callable with no arguments and maps every action name to its result.
 */
package com.lansalor.webextension.domain

import kotlin.reflect.KCallable

class CompoundJsBridgeActionsExecutor(
    private val jsBridgeGetProperties: Map<String, KCallable<Any>>
) {

    fun getAllProperties(): Map<String, Any?> {
        return jsBridgeGetProperties.map { (actionName, action) -> actionName to action.call() }.toMap()
    }
}
