/*
 * Controls an activity's requested orientation. By default phones are held in portrait, while
 * tablets follow the user's rotation. A lock pins the screen to its current physical orientation.
 * Instances come from init, and the constructor applies the default at once when enforcement is
 * on. setOrientationLock(true) reads the configuration and the display rotation to pick one of
 * four fixed orientations, and setOrientationLock(false) returns to the default.
 */
package com.lansalor.helpcenter.utils

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.lansalor.helpcenter.R
import com.lansalor.logger.ArloLog

internal class OrientationManager private constructor(
    private val activity: ComponentActivity,
    private val isAppDefaultScreenOrientationEnforced: Boolean = true,
) : LifecycleObserver {

    companion object {
        @JvmStatic
        fun init(
            activity: AppCompatActivity,
            isOrientationManagingEnabled: Boolean = true,
        ): OrientationManager {
            return OrientationManager(activity, isOrientationManagingEnabled)
        }
    }

    init {
        // isAtLeast(INITIALIZED) holds for every lifecycle state except DESTROYED, so a destroyed
        // activity is left untouched.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            if (isAppDefaultScreenOrientationEnforced) {
                setDefaultScreenOrientation()
            }
        }
    }

    fun setDefaultScreenOrientation() {
        try {
            activity.requestedOrientation = if (isTablet()) {
                ActivityInfo.SCREEN_ORIENTATION_USER
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } catch (e: IllegalStateException) {
            ArloLog.w(
                javaClass.simpleName,
                "Error when trying to set orientation",
                e
            )
        }
    }

    private fun isTablet(): Boolean {
        // The tablet decision comes from a boolean resource, so it depends on which resource
        // qualifier matches the device.
        return activity.resources.getBoolean(R.bool.isTablet)
    }

    fun setOrientationLock(isLocked: Boolean) {
        if (isLocked) {
            activity.requestedOrientation = getActivityInfoOrientation()
        } else {
            setDefaultScreenOrientation()
        }
    }

    @Suppress("DEPRECATION")
    private fun getActivityInfoOrientation(): Int {
        var orientation = activity.resources.configuration.orientation
        val rotation = activity.windowManager.defaultDisplay.rotation

        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Example: landscape with ROTATION_90 locks to LANDSCAPE, while landscape with
                // ROTATION_270 locks to REVERSE_LANDSCAPE.
                orientation = if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                orientation = if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                }
            }
        }

        // Any other configuration value, such as ORIENTATION_UNDEFINED, falls through unchanged
        // and is used as the requested orientation.
        return orientation
    }
}
