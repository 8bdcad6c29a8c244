/*
 * Runs a subclass-defined check and logs the outcome. On failure it relaunches the app's launch
 * activity in a fresh task and then returns false.
 */
package com.lansalor.helpcenter.data.integrity

import android.content.Context
import android.content.Intent
import com.lansalor.logger.ArloLog

/**
 * Checks the integrity of the data model and restarts the app when it is broken.
 * Subclasses provide the actual check in [isDataModelSolid].
 */
abstract class DataModelIntegrityChecker(private val context: Context) {

    companion object {
        private const val TAG = "DataModelIntegrityChecker"
    }

    abstract fun isDataModelSolid(): Boolean

    fun checkDataModelIntegrity(): Boolean {
        val dataModelSolid = isDataModelSolid()
        ArloLog.i(TAG, "CheckingDataModelIntegrity: $dataModelSolid")
        if (!dataModelSolid) {
            // Catches any Throwable from the warning log so the restart below still runs.
            try {
                ArloLog.w(
                    TAG,
                    "Exiting System, bad data model!"
                )
            } catch (e: Throwable) {
                ArloLog.e(TAG, "Error formatting log string")
            }
            restartApp(context)
            return false
        }
        return true
    }

    private fun restartApp(context: Context) {
        ArloLog.i(TAG, "restart app")
        val intent =
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK finishes the existing task's activities and makes the
            // launch activity the root of a new task; NEW_TASK is also needed when the context is
            // not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            // With no launch intent nothing restarts, but checkDataModelIntegrity still returns
            // false.
            ArloLog.e(TAG, "Could not find launch intent for ${context.packageName}")
        }
    }
}
