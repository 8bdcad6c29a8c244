/*
 * Exception built from a message, optionally wrapping the Exception that caused it.
 */
package com.lansalor.webextension.jscall.exception

class ActionInvocationException : Exception {
    constructor(message: String) : super(message)

    constructor(message: String, cause: Exception) : super(message, cause)
}
