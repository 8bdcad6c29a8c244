package com.lansalor.safe.dashboard.carSafety.gallevo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.lansalor.logger.ArloLog
import com.lansalor.safe.R
import com.lansalor.safe.utils.Dialog

/**
 * On phones whose maker stops apps in the background unless the user allows them (Huawei,
 * Xiaomi), tells the user which setting crash detection needs and offers the app's settings.
 */
class ZenOnBoardingUtil(private val manufacturer: String = Build.MANUFACTURER) {

    fun onboardIfNeeded(context: Context) {
        val (title, message) = when {
            manufacturer.equals(HUAWEI, ignoreCase = true) ->
                R.string.zen_huawei_settings_title to
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) R.string.zen_huawei_11_message
                        else R.string.zen_huawei_message
            manufacturer.equals(XIAOMI, ignoreCase = true) ->
                R.string.zen_xiaomi_settings_title to R.string.zen_xiaomi_settings_message
            else -> return
        }
        ArloLog.d(TAG, "Showing the $manufacturer settings needed by crash detection")
        Dialog.showGenericPopup(
            context,
            context.getString(title),
            context.getString(message),
            context.getString(R.string.dialog_settings),
            context.getString(R.string.dialog_close),
            positiveClickListener = { _, _ ->
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                )
            }
        )
    }

    private companion object {
        const val TAG = "ZenOnBoardingUtil"
        const val HUAWEI = "huawei"
        const val XIAOMI = "xiaomi"
    }
}
