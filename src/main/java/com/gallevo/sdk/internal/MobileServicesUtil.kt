/*
 * Answers which mobile services the device offers and routes geofence breach intents to the
 * matching helper. Google checks go straight to one helper. Huawei checks go to a second, nullable
 * helper from the service manager factory, and only on Huawei devices; otherwise they return a
 * fixed default. The version checks pair the EMUI version, read once when the object loads, with
 * Huawei availability.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.data.GeofenceBreachEvent

object MobileServicesUtil {

  private val mobileServices = GoogleMobileServicesHelper()
  private val helper = GallevoImpl2.getServiceManagerFactory()?.getMobileServicesHelper()
  private val version = DeviceManufacturerUtil.getEmuiVersion()

  @JvmStatic
  fun areMobileServicesAvailable(context: Context): Boolean = mobileServices.areMobileServicesAvailable(context)

  @JvmStatic
  fun areMobileServicesMissing(context: Context): Boolean = mobileServices.areMobilesServicesMissing(context)

  @JvmStatic
  fun isMobileServicesUpdateRequired(context: Context): Boolean = mobileServices.isMobileServicesUpdateRequired(context)

  @JvmStatic
  fun isHuaweiServicesAvailable(context: Context): Boolean {
    if (DeviceManufacturerUtil.isHuawei && helper != null) {
      return helper.areMobileServicesAvailable(context)
    }
    return false
  }

  @JvmStatic
  fun isHuaweiServicesMissing(context: Context): Boolean {
    if (DeviceManufacturerUtil.isHuawei && helper != null) {
      return helper.areMobilesServicesMissing(context)
    }
    // Unlike the availability check, a non-Huawei device or absent helper counts as missing.
    return true
  }

  /**
   * True for version 9.1.1 or later: 9.1.1 and 10.0 give true, while 9.1 gives false because the
   * longer 9.1.1 counts as newer.
   */
  @JvmStatic
  fun isGmsVersionAtLeast911(context: Context): Boolean =
          version != null && isHuaweiServicesAvailable(context) && !compareVersions("9.1.1", version)

  /**
   * Needs a version strictly newer than 8.0: 8.0 gives false, while 8.0.1 and 8.1 give true.
   */
  @JvmStatic
  fun isGmsVersionAtLeast8(context: Context): Boolean =
          version != null && isHuaweiServicesAvailable(context) && compareVersions(version, "8.0")

  @JvmStatic
  fun isHuaweiOnly(context: Context): Boolean =
          isHuaweiServicesAvailable(context) && !mobileServices.areMobileServicesAvailable(context)

  @JvmStatic
  fun isHuaweiUpdateRequired(context: Context): Boolean =
          if (DeviceManufacturerUtil.isHuawei && helper != null) {
            helper.isMobileServicesUpdateRequired(context)
          } else {
            false
          }

  // Returns true if dotted version v1 is newer than v2
  fun compareVersions(v1: String, v2: String) : Boolean {
    // Empty pieces left by a trailing dot are dropped, and a non-numeric piece in the compared
    // range makes toInt throw NumberFormatException.
    val firstVersion = v1.split(Regex("""\.""")).dropLastWhile { it.isEmpty() }.toTypedArray()
    val secondVersion = v2.split(Regex("""\.""")).dropLastWhile { it.isEmpty() }.toTypedArray()

    for (i in 0 until firstVersion.size.coerceAtMost(secondVersion.size)) {
      val firstValue = firstVersion[i].toInt()
      val secondValue = secondVersion[i].toInt()

      if (firstValue != secondValue) {
        return firstValue > secondValue
      }
    }

    // When every shared part is equal, the one with more parts wins, so 1.2.0 is newer than 1.2
    // and equal versions give false.
    return firstVersion.size > secondVersion.size
  }

  fun getGeofenceBreachEvent(intent : Intent, isHms : Boolean) : GeofenceBreachEvent? {
    if (isHms) {
      GallevoLogger.debugTagged("MobileServicesUtility", "getGeofenceBreachEvent", "Received geofence breach intent from HMS")
      // Without a Huawei helper, HMS intents yield null.
      return helper?.getGeofenceBreachEvent(intent)
    }
    GallevoLogger.debugTagged("MobileServicesUtility", "getGeofenceBreachEvent", "Received geofence breach intent from GMS")
    return mobileServices.getGeofenceBreachEvent(intent)
  }
}
