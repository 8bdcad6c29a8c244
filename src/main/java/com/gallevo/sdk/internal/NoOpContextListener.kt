package com.gallevo.sdk.internal

import android.content.Context

// Does nothing on start and stop and reports false for every query.
internal class NoOpContextListener : SensorLifecycle {
    override fun start(context: Context) = Unit
    override fun isRunning(context: Context): Boolean = false
    override fun isSupported(context: Context): Boolean = false
    override fun stop(context: Context) = Unit
    override fun isEnabled(context: Context): Boolean = false
}
