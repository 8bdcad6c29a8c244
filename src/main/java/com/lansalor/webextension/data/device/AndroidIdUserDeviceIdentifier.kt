/*
 * Reads the device's Android ID from secure settings. When the platform gives back null, it logs
 * an error and returns an empty string, so callers always get a non-null String.
 */
package com.lansalor.webextension.data.device

import android.content.Context
import android.provider.Settings

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

internal class AndroidIdUserDeviceIdentifier(private val applicationContext: Context) {

    operator fun invoke(): String {
        val androidId = Settings.Secure.getString(
            applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        return androidId
            ?: "".also {
                ArloLog.e(this.TAG, "AndroidId is null!")
            }
    }
}
