package com.lansalor.domain.usecases.user.smartDevices

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UpdatePushTokenUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

//registers this device on the backend if needed, then calls setPrimaryDevice,
//then updates the push token on the backend when required
class RegisterAndSetPrimaryDeviceUseCase(private val getSmartDevicesUseCase: GetSmartDevicesUseCase,
                                         private val setPrimaryDeviceUseCase: SetPrimaryDeviceUseCase,
                                         private val updatePushTokenUseCase: UpdatePushTokenUseCase,
                                         private val registerSmartDeviceUseCase: RegisterSmartDeviceUseCase,
                                         private val userActions: UserActions
): BaseUseCase<Unit, RegisterAndSetPrimaryDeviceUseCaseResult>() {
  override suspend fun run(params: Unit): RegisterAndSetPrimaryDeviceUseCaseResult {

    // Lists every smart device on this user's account; a null or empty list means this device has
    // never been registered.
    val smartDevices = getSmartDevicesUseCase.invoke(AppArchitecture.getUserId(), true)

    if (smartDevices.isNullOrEmpty()) { //this is an newly registered device
      ArloLog.d(TAG, "SmartDevices list is empty/null, i.e its a newly registered device")
      registerSmartDeviceUseCase.invoke(RegisterSmartDeviceUseCase.Params(null),true)
      setPrimaryDeviceUseCase.invoke(SetPrimaryDeviceUseCase.Params(null), true)
      // A new device always reports true here and skips the push token update, since registration
      // already sent the FCM token.
      return RegisterAndSetPrimaryDeviceUseCaseResult(true)
    }

    var isPrimary = false
    var isRegistered = false
    var hasPrimaryDevice = false

    //check if any device is marked as primary device
    val primaryDevices = smartDevices.count { smartDeviceApiEntity ->
       smartDeviceApiEntity.isPrimaryDevice
    }
    if (primaryDevices > 0){
      hasPrimaryDevice = true
    }

    //check if this on is already registered
    val smartDeviceApiEntity  = smartDevices.firstOrNull{
      AppArchitecture.getAndroidUUID() == it.uuid
    }
    if(smartDeviceApiEntity != null){
      isRegistered  = true
      isPrimary = smartDeviceApiEntity.isPrimaryDevice
    }

    if (!isRegistered){
      //we need to register this device on the backend
      registerSmartDeviceUseCase.invoke(RegisterSmartDeviceUseCase.Params(null), true)
      // A freshly registered device is about to be set as primary below, so it counts as primary
      // from here on.
      isPrimary = true
    }

    // Runs on every non-empty path, so this device becomes primary even when another device
    // already holds that role.
    val result = setPrimaryDeviceUseCase.invoke(SetPrimaryDeviceUseCase.Params(null), true)
    ArloLog.d(TAG, "this device was set as the primary device $result")
    //after setting a primary device, check if we registered for push notifications & update PUSH TOKEN on backend
    val shouldUpdatePushToken = userActions.tokenNeedsUpdate || isRegistered || hasPrimaryDevice

    ArloLog.d(TAG, "registerAndSetPrimarySmartDevice isPrimary $isPrimary isRegistered $isRegistered shouldUpdatePushToken $shouldUpdatePushToken")
    if (!shouldUpdatePushToken){
      return RegisterAndSetPrimaryDeviceUseCaseResult(isPrimary)
    }
    val updatePushToken = updatePushTokenUseCase.invoke("", true)
    // On this path the result carries the token update's outcome, not whether the device is
    // primary.
    return RegisterAndSetPrimaryDeviceUseCaseResult(updatePushToken)
  }
}
