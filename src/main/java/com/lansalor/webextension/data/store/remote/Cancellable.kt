/*
 * Lets callers stop an in-flight operation without depending on how it is implemented.
 */
package com.lansalor.webextension.data.store.remote

interface Cancellable {
    fun cancel()
}
