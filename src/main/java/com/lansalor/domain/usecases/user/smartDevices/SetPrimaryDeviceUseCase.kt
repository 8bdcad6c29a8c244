/*
 * Marks a device as primary through userActions.setPrimaryDevice and returns its boolean result.
 */
package com.lansalor.domain.usecases.user.smartDevices

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions

class SetPrimaryDeviceUseCase(private val userActions: UserActions): BaseUseCase<SetPrimaryDeviceUseCase.Params, Boolean>() {
  override suspend fun run(params: Params): Boolean {
    val androidID = params.androidId
    // Null and empty IDs both fall back to this handset's own Android UUID, so Params(null)
    // targets the current device.
    if (androidID.isNullOrEmpty()){
      return userActions.setPrimaryDevice(AppArchitecture.getAndroidUUID())
    }
    return userActions.setPrimaryDevice(androidID)
  }

  data class Params(val androidId: String? = null)
}
