package com.lansalor.ui.filepicker

import android.Manifest.permission.CAMERA
import android.content.ContentValues.TAG
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.lansalor.logger.ArloLog
import com.lansalor.permissions.checker.PermissionsChecker
import java.io.File
import java.io.IOException

/**
 * Takes a photo with a camera and returns file uri.
 * 'resultCallback' is called with null if user canceled taking photo or denied the camera permission.
 */
class CameraPhotoChooser(
    private val permissionsChecker: PermissionsChecker,
    /**
     * The context is used to resolve the take-picture intent and
     * to create file uri using [FileProvider.getUriForFile].
     */
    private val context: Context,
    /**
     * Is used to register a photo taking activity.
     */
    activityResultCaller: ActivityResultCaller,
) {

    private val takePhotoLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.TakePicture()) { hasPhoto ->
            if (hasPhoto) {
                // The callback is invoked only when photoUri is set; a null result from the let
                // sends the log below, and the caller then gets no answer at all.
                if (photoUri?.let { cameraPictureCallback?.invoke(it) } == null) {
                    ArloLog.e(TAG, "User took picture with camera, but 'photoUri' is not set.")
                }
            } else {
                // Reached on cancel or a failed capture, so the caller still gets an answer, as
                // null.
                cameraPictureCallback?.invoke(null)
            }
        }
    private var cameraPictureCallback: ((photoUri: Uri?) -> Unit)? = null

    /**
     * Uri is used to save a taken photo.
     * The variable is expected not to be null after the take-picture-activity called.
     */
    private var photoUri: Uri? = null

    /**
     * Takes a photo with a camera and calls 'resultCallback' with result.
     * According to [resultCallback] documentation, null means that user didn't take a photo
     * or the camera permission was denied.
     *
     * @param resultCallback result can be null if user canceled taking photo or denied the permission.
     */
    fun getPhotoFromCamera(resultCallback: (result: Uri?) -> Unit) {
        // The callback is stored only after the permission is granted; on denial it is answered
        // directly with null and the stored one is left as is.
        permissionsChecker.checkPermissionsAndRun(
            null,
            runnable = {
                cameraPictureCallback = resultCallback
                launchTakePhotoActivity()
            },
            onPermissionsDenied = {
                resultCallback.invoke(null)
            },
            arrayOf(CAMERA),
        )
    }

    /**
     * When the temp file can't be created or no camera app resolves the intent, the stored
     * callback is never invoked, so the caller gets no result in those cases.
     */
    private fun launchTakePhotoActivity() {
        try {
            createTempPhotoFile()
        } catch (e: IOException) {
            ArloLog.e(TAG, "Can't take picture because can't create temp file for it.", e)
            null
        }?.also {
            // The authority must match the provider declared for PickerFileProvider, otherwise
            // getUriForFile throws IllegalArgumentException.
            val fileProviderUri = FileProvider.getUriForFile(context, PickerFileProvider.getName(context), it)
            fileProviderUri?.let { fileProviderUri ->
                val intent = ActivityResultContracts.TakePicture().createIntent(context, fileProviderUri)
                if (intent.resolveActivity(context.packageManager) != null) {
                    takePhotoLauncher.launch(fileProviderUri)
                } else {
                    ArloLog.i(
                        TAG,
                        "Unable to take a photo because there is no camera on the device.",
                    )
                }
                // Set after launch; this works because the result is delivered asynchronously,
                // later than this assignment. It is also set when no camera was found.
                photoUri = fileProviderUri
            }
        }
    }

    /**
     * Creates a temp file to save a photo there.
     * Its uri is got using [FileProvider.getUriForFile].
     */
    @Throws(IOException::class)
    private fun createTempPhotoFile(): File {
        // The timestamp in the prefix keeps names readable; createTempFile still adds its own
        // random part. getExternalFilesDir may return null, and then the default temp directory is
        // used.
        return File.createTempFile(
            /* prefix = */ "photo_${System.currentTimeMillis()}",
            /* suffix = */ ".jpg",
            /* directory = */ context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
        )
    }
}
