package com.lansalor.data.datasources.utils

import android.content.pm.PackageManager
import com.lansalor.domain.architecture.AppArchitecture

/**
 * Class that includes variety utility functions related to API call on remote data source module.
 */
object DataUtils {
    /**
     * Function for get android id.
     * @return Android id.
     */
    fun getAndroidID(): String {
        return AppArchitecture.androidUUID
    }

    /**
     * Function for get current app version.
     * @return current app version name.
     */
    fun getAPPVersion(): String? {
        // Returns null when the package lookup fails instead of throwing.
        try {
            val packageInfo = AppArchitecture.applicationContext.packageManager
                .getPackageInfo(AppArchitecture.applicationContext.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
}
