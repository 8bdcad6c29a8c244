package com.lansalor.webextension.ui

/**
 A `JsBridgePropertyGetter` controls which properties are exposed in the `JsBridge` used as action handlers by the bridge.
 */
class JsBridgePropertyGetter<T>(
    name: String,
    private val getter: () -> T,
) : JsBridgeCallable(name) {

    /**
     * The getter runs on every call, so each call reads the current value.
     */
    operator fun invoke(): T = getter()
}
