/*
 * Wraps a block as a Cancellable that runs the block on every cancel call.
 */
@file:JvmName("CancellableKt")

package com.lansalor.commonaccount.util

fun cancellableWith(block: () -> Unit): Cancellable {
  return object : Cancellable {
    override fun cancel() {
      block()
    }
  }
}
