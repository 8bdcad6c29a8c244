/*
 * Runs an action once a set of Android runtime permissions is granted. If any permission is
 * missing, it first asks the user for them. When a message is given and the system says a
 * rationale should be shown, an explanation dialog comes before the system request. A single
 * launcher, registered at construction, reports the result to whichever callback was stored last.
 * The action runs only if every requested permission comes back granted.
 */
package com.lansalor.permissions.checker

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

open class PermissionsChecker(
  private val activity: Activity,
  activityResultCaller: ActivityResultCaller
) {

  /**
   * Holds only the latest callback. If a second request starts before the first result arrives, it
   * replaces the first callback.
   */
  protected var requestPermissionsCallback: ((Boolean) -> Unit)? = null

  /**
   * Registering in the constructor means the checker must be created before its activity or
   * fragment is started. The all() check treats an empty result map as granted.
   */
  protected val requestPermissionsLauncher: ActivityResultLauncher<Array<String>> =
    activityResultCaller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted: Map<String, Boolean> ->
      val isAllPermissionsGranted = isGranted.values.all { it }
      requestPermissionsCallback?.invoke(isAllPermissionsGranted)
    }

  fun isPermissionsGranted(vararg permissions: String): Boolean {
    return permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
  }

  open fun checkPermissionsAndRun(
    message: String?,
    runnable: Runnable,
    onPermissionsDenied: (() -> Unit)?,
    permissions: Array<String>,
    title: String? = null,
    positiveButtonText: String? = activity.getString(android.R.string.ok)
  ) {
    // When everything is already granted, the action runs at once and no request or dialog
    // appears.
    if (isPermissionsGranted(permissions = *permissions)) {
      runnable.run()
    } else {
      requestPermissions(
        title = title,
        message = message,
        positiveButtonText = positiveButtonText,
        callback = { isGranted ->
          if (isGranted) {
            runnable.run()
          } else {
            onPermissionsDenied?.invoke()
          }
        },
        permissions = *permissions
      )
    }
  }

  /**
   * Java-friendly shortcut that passes no message, so the request is launched directly with no
   * rationale dialog and no denial handler.
   */
  fun checkPermissionsAndRun(runnable: Runnable, vararg permissions: String) {
    checkPermissionsAndRun(
      message = null,
      runnable = runnable,
      onPermissionsDenied = null,
      permissions = arrayOf(*permissions)
    )
  }

  protected open fun requestPermissions(
    title: String?,
    message: String?,
    positiveButtonText: String?,
    callback: (Boolean) -> Unit,
    vararg permissions: String
  ) {
    // The callback is stored before any launch so that the launcher's result reaches this
    // request's callback.
    requestPermissionsCallback = callback

    val permissionsArray = arrayOf(*permissions)

    if (message != null) {
      // The system request starts only from the dialog's positive button. Closing the dialog any
      // other way launches nothing and invokes no callback.
      if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
        // User denied the permission earlier
        val builder = AlertDialog.Builder(activity)
          .setMessage(message)
          .setPositiveButton(positiveButtonText) { _, _ ->
            // User wants to grant permissions
            requestPermissionsLauncher.launch(permissionsArray)
          }

        if (title != null) {
          // The title is optional. Without one, the dialog shows only the message and the button.
          builder.setTitle(title)
        }

        builder.create().show()

      } else {
        // No rationale needed, request directly
        requestPermissionsLauncher.launch(permissionsArray)
      }
    } else {
      requestPermissionsLauncher.launch(permissionsArray)
    }
  }
}
