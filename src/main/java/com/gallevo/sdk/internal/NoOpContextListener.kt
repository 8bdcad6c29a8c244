/*
 * Every SensorLifecycle call returns at once without touching the Context, and callers reading a
 * Boolean result, including from stopActivityTransitionUpdates, get false.
 */
package com.gallevo.sdk.internal

import android.content.Context

// Starts nothing, stops nothing and reports that nothing was started.
internal class NoOpContextListener : SensorLifecycle {
    override fun startActivityUpdates(context: Context): Boolean = false
    override fun stopActivityUpdates(context: Context) = Unit
    override fun teardownActivityUpdates(context: Context) = Unit
    override fun startActivityTransitionUpdates(context: Context): Boolean = false
    override fun stopActivityTransitionUpdates(context: Context): Boolean = false
}
