/*
 * Returns the platform's secure Android ID as the device identifier by delegating to the nested
 * reader, which queries Settings.Secure through the caller's content resolver.
 */
package com.gallevo.sdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

internal object DeviceIdProvider {
  @JvmStatic
  fun getDeviceId(context: Context): String {
    return AndroidIdReader.getAndroidId(context)
  }

  object AndroidIdReader {
    // Fails if the platform reports no manufacturer.
    fun checkManufacturer() {
      val manufacturer: String = Build.MANUFACTURER
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
      return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
  }
}
