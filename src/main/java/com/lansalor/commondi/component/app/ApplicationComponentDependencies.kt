/*
 * Values the host app supplies to build the application component. Dagger binds their return
 * types, such as Context, to satisfy ApplicationComponent's accessors.
 */
package com.lansalor.commondi.component.app

import android.content.ContentResolver
import android.content.Context
import androidx.core.app.NotificationManagerCompat

interface ApplicationComponentDependencies {

    fun appBuildConfigProvider(): AppBuildConfigProvider

    fun getContentResolver(): ContentResolver

    fun getContext(): Context

    fun getNotificationManagerCompat(): NotificationManagerCompat

}
