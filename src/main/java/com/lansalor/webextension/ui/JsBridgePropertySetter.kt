package com.lansalor.webextension.ui

import kotlin.reflect.KCallable

/**
 A `JsBridgePropertySetter` controls which setters are exposed in the `JsBridge` used as action handlers by the bridge.
 */
class JsBridgePropertySetter<T>(
    name: String,
    private val setter: (T) -> Unit,
) : JsBridgeCallable(name) {
    /**
     * Each call forwards the value to setter; the result is Unit.
     */
    operator fun invoke(value: T) = setter(value)

    /**
     * Narrows the inherited callable to the Unit return type of invoke.
     */
    override val callable: KCallable<Unit>
        get() = super.callable as KCallable<Unit>
}
