/*
 * Public surface of the application-wide Dagger component, giving other code the context,
 * notification manager and build config provider.
 */
package com.lansalor.commondi.component.app

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.lansalor.commondi.component.base.BaseComponent

interface ApplicationComponent : BaseComponent {

    fun applicationContext(): Context

    fun notificationManagerCompat(): NotificationManagerCompat

    fun provideAppBuildConfigProvider(): AppBuildConfigProvider

}
