/*
 * Matches Build.MANUFACTURER against fixed maker names, ignoring case, and on devices passing the
 * isHuawei check reads an EMUI version string through reflection on the hidden SystemProperties
 * class.
 */
package com.gallevo.sdk.internal

import android.os.Build

internal object DeviceManufacturerUtil {
  private const val TAG = "DeviceManufacturerUtil"

  @JvmStatic
  val isSamsung: Boolean
    get() = Build.MANUFACTURER.equals("SAMSUNG", ignoreCase = true)

  @JvmStatic
  val isHuawei: Boolean
    get() = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) && !Build.MODEL.contains("NEXUS 6P", ignoreCase = true)

  @JvmStatic
  val isOnePlus: Boolean
    get() = Build.MANUFACTURER.equals("ONEPLUS", ignoreCase = true)

  @JvmStatic
  fun getEmuiVersion(): String? {
    if (!isHuawei) {
      return null
    }

    try {
      // Reflection is needed because SystemProperties is not public API; any failure, including a
      // non-String result, is logged and gives null.
      val systemProperties = Class.forName("android.os.SystemProperties")
      val getProperty = systemProperties.getMethod("get", String::class.java)
      val versionString = getProperty.invoke(systemProperties, "ro.build.version.emui") as String
      val emuiPrefix = "EmotionUI_"
      // Only prefixed values are returned, with the prefix stripped; any other value falls through
      // to null.
      if (versionString.startsWith(emuiPrefix)) {
        return versionString.substring(emuiPrefix.length, versionString.length)
      }
    } catch (ex: Exception) {
      GallevoLogger.debugTagged(TAG, "getEMUIVersion", "Failed to fetch EMUI ${ex.message}")
    }
    return null
  }
}
