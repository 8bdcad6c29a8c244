/*
 * Collects this handset's name, push token, Android ID, SDK level, model and app version, then
 * hands them to userActions.registerSmartDevice and returns its boolean result. Missing values are
 * replaced rather than rejected, so registration is always attempted.
 */
package com.lansalor.domain.usecases.user.smartDevices

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.utils.Utils

class RegisterSmartDeviceUseCase(private val userActions: UserActions): BaseUseCase<RegisterSmartDeviceUseCase.Params, Boolean>() {
  override suspend fun run(params: Params): Boolean {
    val deviceName = Utils.getDeviceName() ?: ""
    // The token from Params wins; otherwise the token from userActions is used, and an empty
    // string is sent if both are null.
    val fcmToken = params.fcmToken ?: userActions.getFCMToken() ?: ""
    val androidID = AppArchitecture.getAndroidUUID()
    val androidSDKVersion = androidSDKVersion.toString()
    val deviceModel = deviceModel
    val appVersion = this.appVersion ?: "1.0.0"

    return userActions.registerSmartDevice(deviceName, fcmToken, androidID, androidSDKVersion, deviceModel, appVersion)
  }

  private val androidSDKVersion: Int
    get() = Build.VERSION.SDK_INT

  private val deviceModel: String
    get() = Build.MODEL

  /**
   * Yields null when the package lookup throws NameNotFoundException or versionName is null; run
   * then sends "1.0.0".
   */
  private val appVersion: String?
    get() {
      val packageInfo: PackageInfo
      try {
        packageInfo =
          AppArchitecture.getApplicationContext().packageManager
            .getPackageInfo(AppArchitecture.getApplicationContext().packageName, 0)
        return packageInfo.versionName
      } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
      }
      return null
    }

  data class Params(val fcmToken: String? = null)
}
