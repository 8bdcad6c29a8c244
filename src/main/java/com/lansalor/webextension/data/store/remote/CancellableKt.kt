/*
 * Builds a Cancellable whose cancel() runs the given block on each call.
 */
@file:JvmName("CancellableKt")

package com.lansalor.webextension.data.store.remote

fun cancellableWith(
    block: () -> Unit
) = object : Cancellable {
    override fun cancel() {
        block()
    }
}
