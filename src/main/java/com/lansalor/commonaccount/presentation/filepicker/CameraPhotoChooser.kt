/*
 * Takes a camera photo into a temporary JPEG file and returns its content URI through a callback.
 * A request first passes the CAMERA permission check, then the callback is stored, a temp file is
 * created, and a FileProvider URI is built using PickerFileProvider's authority and handed to the
 * TakePicture launcher. photoUri and cameraPictureCallback carry state from the launch to the
 * launcher's result lambda. The callback gets the URI on success and null when permission is
 * denied or capture fails.
 */
package com.lansalor.commonaccount.presentation.filepicker

import android.Manifest
import android.content.ContentValues.TAG
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import androidx.core.content.FileProvider
import com.lansalor.commonaccount.presentation.permission.PermissionsChecker
import com.lansalor.logger.ArloLog
import java.io.File
import java.io.IOException

class CameraPhotoChooser(
    private val permissionsChecker: PermissionsChecker,
    private val context: Context,
    activityResultCaller: ActivityResultCaller
) {

    private var photoUri: Uri? = null
    /**
     * Replaced on each permitted request and never cleared, so the result goes to the latest
     * caller.
     */
    private var cameraPictureCallback: ((uri: Uri?) -> Unit)? = null

    /**
     * Registered in the constructor because AndroidX requires registration before the caller
     * reaches STARTED, so this object must be created during setup.
     */
    private val takePhotoLauncher: ActivityResultLauncher<Uri> =
        activityResultCaller.registerForActivityResult(TakePicture()) { successfullySaved ->
            if (successfullySaved) {
                val localPhotoUri = photoUri
                val localCameraPictureListener = cameraPictureCallback
                // A success without a stored URI or callback is only logged and no callback is
                // called.
                if (localPhotoUri == null || localCameraPictureListener == null) {
                    ArloLog.e(TAG, "User took picture with camera, but 'photoUri' is not set.")
                } else {
                    localCameraPictureListener.invoke(localPhotoUri)
                }
            } else {
                // Cancelled or failed capture reports null.
                cameraPictureCallback?.invoke(null)
            }
        }

    fun getPhotoFromCamera(
        message: String? = null,
        resultCallback: (uri: Uri?) -> Unit
    ) {
        // On denial the stored callback is left unchanged and only this resultCallback gets null.
        permissionsChecker.checkPermissionsAndRun(
            message = message,
            permissions = arrayOf(Manifest.permission.CAMERA),
            runnable = {
                this.cameraPictureCallback = resultCallback
                launchTakePhotoActivity()
            },
            onPermissionsDenied = {
                resultCallback.invoke(null)
            }
        )
    }

    private fun launchTakePhotoActivity() {
        // On IOException nothing is launched and the callback is never called.
        val file : File? = try {
            createTempPhotoFile()
        } catch (e: IOException) {
            ArloLog.e(TAG, "Can't take picture because can't create temp file for it.", e)
            null
        }

        if (file != null) {
            val uri = FileProvider.getUriForFile(
                /* context = */ context,
                /* authority = */ PickerFileProvider.getName(context),
                /* file = */ file
            )
            uri?.let { u ->
                 if (TakePicture().createIntent(context, u).resolveActivity(context.packageManager) != null) {
                    takePhotoLauncher.launch(u)
                } else {
                     ArloLog.i(TAG, "Unable to take a photo because there is no camera on the device.")
                }

                // Set after launch; the result arrives later, so the lambda sees this value.
                photoUri = uri
            }
        }
    }

    private fun createTempPhotoFile(): File {
        // createTempFile appends random characters to the prefix, and a null directory from
        // getExternalFilesDir falls back to the system temp directory.
        return File.createTempFile(
            "photo_${System.currentTimeMillis()}",
            ".jpg",
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
    }

}
