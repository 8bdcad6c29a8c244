/*
 * Checks runtime permissions for an Activity and requests the missing ones, optionally after a
 * rationale dialog. The launcher is registered when the object is constructed, so it must be built
 * while the caller can still register for results. One callback field holds the latest request's
 * callback, and the launcher's result calls it.
 */
package com.lansalor.commonaccount.presentation.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lansalor.commonaccount.util.Util

class PermissionsChecker(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) {
    /**
     * Only one pending callback is held; a new request before a result replaces it.
     */
    private var requestPermissionsCallback: ((Boolean) -> Unit)? = null
    /**
     * True only if every requested permission was granted.
     */
    private val requestPermissionsLauncher: ActivityResultLauncher<Array<String>> = activityResultCaller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
        requestPermissionsCallback?.invoke(isGranted.values.all { it })
    }

    /**
     * With no permissions given this is true, so the runnable runs at once.
     */
    fun isPermissionsGranted(vararg permissions: String) =
        permissions.all {
            ContextCompat.checkSelfPermission(
                activity,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }

    fun checkPermissionsAndRun(message: String?, runnable: Runnable, onPermissionsDenied: (() -> Unit)?, vararg permissions: String) {
        if(isPermissionsGranted(*permissions)) {
            runnable.run()
        } else {
            requestPermissions(message, { isGranted: Boolean ->
                if(isGranted) runnable.run() else onPermissionsDenied?.invoke()
            }, *permissions)
        }
    }

    fun checkPermissionsAndRun(runnable: Runnable, vararg permissions: String) {
        checkPermissionsAndRun(null, runnable, null, *permissions)
    }

    fun requestPermissions(message: (String)?, callback: (Boolean) ->Unit, vararg permissions: String) {
        requestPermissionsCallback = callback
        val requestPermissions = permissions.toList().toTypedArray()
        if (message != null) {
            // The rationale is shown if any permission wants one; dismissing the dialog without OK
            // launches nothing and leaves the callback uncalled.
            val shouldShowRationale = permissions.any {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
            }

            if (shouldShowRationale) {
                val dialog = AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(activity.getString(android.R.string.ok)) { _, _ ->
                        requestPermissionsLauncher.launch(requestPermissions)
                    }
                    .create()
                dialog.show()
                // Set after show(), once the positive button exists.
                Util.setDialogButtonTextColor(dialog.getButton(AlertDialog.BUTTON_POSITIVE), activity)
            } else {
                requestPermissionsLauncher.launch(requestPermissions)
            }
        } else {
            requestPermissionsLauncher.launch(requestPermissions)
        }
    }
}
