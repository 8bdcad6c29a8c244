/*
 * Sends the primary device's crash-detection, location and notification settings to userActions
 * and returns its Boolean result. The notification state is read live from the system on each run,
 * not passed in.
 */
package com.lansalor.domain.usecases.user.smartDevices

import androidx.core.app.NotificationManagerCompat

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class UpdatePrimaryDeviceSettingsUseCase(
    private val userActions: UserActions
) : BaseUseCase<UpdatePrimaryDeviceSettingsUseCase.Params, Boolean>() {

    data class Params(val isLocationPermissionEnabled: Boolean, val isCrashDetectionEnabled: Boolean, val deviceId: String? = null)

    private fun areNotificationsEnabled(): Boolean {
        val notificationManager = NotificationManagerCompat.from(AppArchitecture.applicationContext)
        return notificationManager.areNotificationsEnabled()
    }

    override suspend fun run(params: Params): Boolean {
        // A null deviceId falls back to this install's androidUUID.
        val deviceId = params.deviceId ?: AppArchitecture.androidUUID
        // Arguments go in crash-detection, location, notifications order, unlike the field order
        // of Params.
        return userActions.updatePrimaryDeviceSettings(
            deviceId,
            params.isCrashDetectionEnabled,
            params.isLocationPermissionEnabled,
            areNotificationsEnabled()
        )
    }
}
