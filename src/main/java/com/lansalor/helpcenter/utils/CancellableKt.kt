/*
 * Wraps a plain lambda as a Cancellable whose cancel runs it.
 */
package com.lansalor.helpcenter.utils

internal fun cancellableWith(block: () -> Unit) = Cancellable { block() }
