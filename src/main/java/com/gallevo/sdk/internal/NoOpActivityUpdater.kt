package com.gallevo.sdk.internal

import android.content.Context

/**
 * Reports itself unavailable and ignores every lifecycle call.
 */
internal class NoOpActivityUpdater : Lifecycle2 {
  override fun isAvailable(context: Context): Boolean = false
  override fun onStart(context: Context) = Unit
  override fun onStop(context: Context) = Unit
  override fun onTick(currentTime: Long) = Unit
}
