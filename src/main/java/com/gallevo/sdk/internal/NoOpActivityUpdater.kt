/*
 * A LocationUpdater that never starts updates: starting returns false and stopping does nothing.
 */
package com.gallevo.sdk.internal

import android.content.Context

internal class NoOpActivityUpdater : LocationUpdater() {
  override fun startUpdates(context: Context): Boolean = false
  override fun stopUpdates(context: Context) = Unit
}
