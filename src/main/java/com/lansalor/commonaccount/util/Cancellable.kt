/*
 * A single-method interface for cancelling work, usable as a Kotlin lambda.
 */
package com.lansalor.commonaccount.util

fun interface Cancellable {
  fun cancel()
}
