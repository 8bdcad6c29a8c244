/*
 * Holds the car safety screen's state: it reads the active user's crash detection flag and id from
 * the user repository and works out whether this phone is the primary device. checkIsPrimaryDevice
 * stores its answer in _isPrimaryDevice. sendPrimaryDeviceCurrentSettings reads that stored value
 * as a gate, so settings go out only after a primary check has produced true. Teardown outcomes
 * are written both to the log and to the exception reporter, and showAllSet fires a one-shot event
 * for the screen.
 */
package com.lansalor.safe.dashboard.carSafety

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.SingleLiveEvent
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.smartDevices.GetSmartDevicesUseCase
import com.lansalor.domain.usecases.user.smartDevices.IsCurrentDevicePrimaryUseCase
import com.lansalor.domain.usecases.user.smartDevices.UpdatePrimaryDeviceSettingsUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel

class CarSafetyViewModel(
    private val userRepo: UserActions = UserRepo.getInstance(),
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
) : BaseViewModel() {

    private val _showAllSet = SingleLiveEvent<Boolean>()
    val showAllSet: SingleLiveEvent<Boolean>
        get() = _showAllSet

    private val _isPrimaryDevice = SingleLiveEvent<Boolean>()
    val isPrimaryDevice: SingleLiveEvent<Boolean>
        get() = _isPrimaryDevice

    /**
     * Falls back to false when there is no active user or no settings object, so a missing account
     * reads as crash detection being off.
     */
    fun isCrashDetectionEnabledInSettings() = userRepo.getActiveUser()?.userSettings?.crashDetection ?: false

    fun getActiveUserId() = userRepo.getActiveUser()?.userId

    /**
     * A stored answer is returned at once without a new lookup; a failed lookup is stored as
     * false, so later calls treat the device as not primary and do not retry.
     */
    fun checkIsPrimaryDevice(listener: (Boolean) -> Unit) {
        val isPrimary = isPrimaryDevice.value
        if (isPrimary != null) {
            listener(isPrimary)
            return
        }

        // Both use cases are built from the repository singleton, not from the injected userRepo,
        // so a userRepo passed to the constructor does not affect this lookup.
        val getSmartDevicesUc = GetSmartDevicesUseCase(UserRepo.getInstance())
        val isCurrentDevicePrimaryUseCase = IsCurrentDevicePrimaryUseCase(getSmartDevicesUc)
        useCaseRunner(
            viewModelScope,
            {
                isCurrentDevicePrimaryUseCase()
            },
            onSuccess = { isPrimaryDevice ->
                _isPrimaryDevice.postValue(isPrimaryDevice)
                // Listener is always called on the main thread
                Handler(Looper.getMainLooper()).post {
                    listener(isPrimaryDevice)
                }
            },
            onError = {
                ArloLog.d(TAG, "IsCurrentDevicePrimaryUseCase $it")
                _isPrimaryDevice.postValue(false)
                Handler(Looper.getMainLooper()).post {
                    listener(false)
                }
            }
        )
    }

    fun sendPrimaryDeviceCurrentSettings(isLocationPermissionEnabled: Boolean, isCrashDetectionEnabled: Boolean) {
        // Nothing is sent when the primary check has not run yet (value is null) or when it found
        // the device is not primary.
        if (_isPrimaryDevice.value != true) return

        val updatePrimaryDeviceSettingsUseCase = UpdatePrimaryDeviceSettingsUseCase(UserRepo.getInstance())
        // On success the cached user settings are replaced with a copy holding the two new flags,
        // so isCrashDetectionEnabledInSettings matches what was sent without a reload; with no
        // active user the assignment does nothing.
        useCaseRunner(
            viewModelScope,
            {
                val params = UpdatePrimaryDeviceSettingsUseCase.Params(
                    isLocationPermissionEnabled, isCrashDetectionEnabled
                )
                updatePrimaryDeviceSettingsUseCase(params)
            },
            onSuccess = {
                ArloLog.d(TAG, "Settings are successfully updated")
                val activeUser = UserRepo.getInstance().getActiveUser()
                activeUser?.userSettings = activeUser?.userSettings?.copy(
                    locationTracking = isLocationPermissionEnabled,
                    crashDetection = isCrashDetectionEnabled
                )
            },
            onError = {
                ArloLog.d(TAG, "sendPrimaryDeviceCurrentSettings $it")
            }
        )
    }

    /**
     * Both branches send the same text to the log and to the exception reporter; errorMessage is
     * used only on failure and defaults to empty.
     */
    fun onGalleVoTeardown(success: Boolean, errorMessage: String = "") {
        if (success) {
            ArloLog.d(TAG, "CarSafety: GalleVo tear down successful")
            exceptionReporter.logMessage("CarSafety: GalleVo tear down successful")
        } else {
            ArloLog.d(TAG, "CarSafety: GalleVo tear down failed: $errorMessage")
            exceptionReporter.logMessage("CarSafety: GalleVo tear down failed: $errorMessage")
        }
    }

    /**
     * Always emits true; the event carries no other value.
     */
    fun showAllSet() {
        _showAllSet.value = true
    }
}
