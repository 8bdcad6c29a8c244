/*
 * Supplies app-level dependencies built from one application Context: a build-config provider, the
 * context, its content resolver and a notification manager wrapper. Each call to
 * appBuildConfigProvider loads the saved or default configuration and returns a new provider over
 * it.
 */
package com.lansalor.safe.di

import android.content.ContentResolver
import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.lansalor.commondi.component.app.AppBuildConfigProvider
import com.lansalor.commondi.component.app.ApplicationComponentDependencies
import com.lansalor.data.configuration.SafeConfiguration
import com.lansalor.data.configuration.getSavedOrDefaultConfiguration
import com.lansalor.safe.cam.isEnvChangeAllowed

class ApplicationComponentDependenciesImpl(private val appContext: Context) :
    ApplicationComponentDependencies {

    override fun appBuildConfigProvider(): AppBuildConfigProvider {
        // Captured once by the anonymous provider below, which reuses this instance instead of
        // reloading the configuration.
        val configuration: SafeConfiguration = getSavedOrDefaultConfiguration()

        return object : AppBuildConfigProvider {
            override fun isInHouseBuild(): Boolean = configuration.isEnvChangeAllowed()

            override val verisureEnabled: Boolean
                get() = false

            override val versionName: String
                get() = "1.3.0 (11)"

            // Mirrors versionName, so both report the same hard-coded string.
            override val emulatedVersionName: String
                get() = versionName

            override val emulatedVersionCode: Long
                get() = 130700L
        }
    }

    override fun getContext(): Context = appContext

    override fun getContentResolver(): ContentResolver = appContext.contentResolver

    override fun getNotificationManagerCompat(): NotificationManagerCompat =
        NotificationManagerCompat.from(appContext)
}
