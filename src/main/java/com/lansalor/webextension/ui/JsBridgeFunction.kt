package com.lansalor.webextension.ui

/**
 A `JsBridgeFunction` controls which `Function`s are exposed in the `JsBridge` used as action handlers by the bridge.
 */
abstract class JsBridgeFunction(name: String) : JsBridgeCallable(name)
