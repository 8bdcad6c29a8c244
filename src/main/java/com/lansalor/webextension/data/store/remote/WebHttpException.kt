/*
 * Error for failed web calls, built from a message or a wrapped cause.
 */
package com.lansalor.webextension.data.store.remote

class WebHttpException : Exception {

    internal constructor(message: String) : super(message)
    internal constructor(cause: Throwable) : super(cause)
}
