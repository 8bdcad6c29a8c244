/*
 * Uploads a refreshed push token only when this phone is listed as the user's primary device.
 * onTokenRequestCompleted marks the token as needing an update and launches work on an IO scope.
 * That work checks CamSdkTokenValidator, fetches the user's smart devices, and matches them
 * against this device's Android UUID. Only a matching device flagged as primary triggers
 * updatePushTokenUseCase. Failures at each step are logged and not retried.
 */
package com.lansalor.safe.notifications

import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.usecases.notifications.PushServiceEventHandler
import com.lansalor.domain.usecases.user.UpdatePushTokenUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.smartDevices.GetSmartDevicesUseCase
import com.lansalor.domain.usecases.user.smartDevices.SmartDeviceEntity
import com.lansalor.logger.ArloLog
import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Every dependency has a default, so the messaging service can build this with no arguments. Both
 * use cases share the same userActions. The SupervisorJob keeps one failed launch from cancelling
 * the scope for later tokens.
 */
class PushTokenHandler(private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                       private val userActions: UserActions = UserRepo.getInstance(),
                       private val smartDevicesUseCase: GetSmartDevicesUseCase =  GetSmartDevicesUseCase(userActions),
                       private val updatePushTokenUseCase: UpdatePushTokenUseCase = UpdatePushTokenUseCase(userActions)) : PushServiceEventHandler {

    override fun onTokenRequestCompleted(token: String) {
        // A blank token is ignored, and the update flag is left untouched.
        if (token.isNotBlank()) {
            // The flag is set before validation and upload, and nothing in this class resets it.
            userActions.tokenNeedsUpdate = true

            //Validate token and update for primary device
            scope.launch {
                // If validation fails, no upload is attempted and the flag stays set.
                if (CamSdkTokenValidator.checkTokenIsValid()) {
                    updatePushTokenForPrimaryDevice(token)
                }
            }
        }
    }

    private suspend fun updatePushTokenForPrimaryDevice(token: String) {
        // Fetches the device list for the current user id; a null list skips the update without
        // logging.
        useCaseRunner(
            scope = scope,
            block = { smartDevicesUseCase(AppArchitecture.getUserId(), true) },
            onSuccess = { smartDevices: List<SmartDeviceEntity>? ->
                smartDevices?.let { devices ->
                    var deviceFound = false
                    var isPrimary = false
                    // The loop does not stop at the first match. If two entries share this UUID,
                    // the last one decides: primary first and non-primary second leaves isPrimary
                    // false.
                    devices.forEach { device ->
                        if (AppArchitecture.getAndroidUUID() == device.uuid) {
                            deviceFound = true
                            isPrimary = device.isPrimaryDevice
                        }
                    }
                    //Only update if device found and is flagged as primary
                    if (isPrimary && deviceFound) {
                        try {
                            val updated = updatePushTokenUseCase(token, true)
                            ArloLog.d(LOG_TAG, "updated push token for this device: $updated")
                        } catch (exception: BaseException) {
                            ArloLog.w(LOG_TAG, "updatePushTokenUseCase $exception")
                        }
                    }
                }
            },
            onError = { exception: BaseException ->
                ArloLog.w(LOG_TAG, "updatePushTokenForPrimaryDevice getSmartDevicesUseCase $exception")
            })
    }

    companion object {
        private const val LOG_TAG = "PushTokenHandler"
    }
}
