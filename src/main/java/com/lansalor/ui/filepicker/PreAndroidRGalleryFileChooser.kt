/*
 * Lets the user pick one or several items through a system pick or get-content intent, for devices
 * without the photo picker. Each public call stores its callback in a field, builds the intent
 * through the matching contract, checks that some app can handle it, then launches the registered
 * launcher. On return, the contract's parseResult turns the result intent into a Uri or a list,
 * which the launcher callback hands to the stored callback. A later call replaces the stored
 * callback, so only the latest caller receives a result.
 */
package com.lansalor.ui.filepicker

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContract
import com.lansalor.logger.ArloLog

/**
 * Picks up pictures from Gallery when the PhotoPicker is not available.
 */
class PreAndroidRGalleryFileChooser(
    /**
     * The context is used to resolve the gallery intent.
     */
    private val context: Context,
    /**
     * Is used to register a picture picking activity.
     */
    activityResultCaller: ActivityResultCaller,
) : GalleryFileChooser {

    /**
     * Single-item contract: the MIME types become the intent through getIntent with multiple
     * selection turned off.
     */
    private val getFileFromGalleryContract = object : ActivityResultContract<Array<String>, Uri?>() {
        override fun createIntent(context: Context, input: Array<String>): Intent = getIntent(input, false)

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            return if (resultCode == Activity.RESULT_OK) {
                // An OK result with no data Uri is logged and then treated like a cancel, giving
                // null.
                intent?.data ?: run {
                    ArloLog.e(TAG, "There is no data in pick picture activity result. Intent: $intent")
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * Multi-item contract; a cancel or any other non-OK code gives an empty list instead of null,
     * matching the interface's empty-collection convention.
     */
    private val getFilesFromGalleryContract = object : ActivityResultContract<Array<String>, List<Uri>>() {
        override fun createIntent(context: Context, input: Array<String>): Intent = getIntent(input, true)

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            return run {
                if (resultCode == Activity.RESULT_OK) {

                    // Several picked items come in the clip data,
                    // otherwise the data field of the Intent is used.

                    intent?.clipData?.let { clipData ->
                        getClipDataImages(clipData)
                    } ?: run {
                        // Reached when clipData is absent, including when the intent itself is
                        // null; getDataImages then returns zero or one Uri.
                        getDataImages(intent)
                    }
                } else {
                    emptyList()
                }
            }
        }
    }

    private val getFileFromGalleryLauncher =
        activityResultCaller.registerForActivityResult(getFileFromGalleryContract) { result ->
            galleryFileCallback?.invoke(result)
        }

    private val getFilesFromGalleryLauncher =
        activityResultCaller.registerForActivityResult(getFilesFromGalleryContract) { result ->
            galleryFilesCallback?.invoke(result)
        }

    /**
     * Set by the public methods before launching and read by the launcher callbacks; while still
     * null, a delivered result is skipped by the safe call.
     */
    private var galleryFileCallback: ((result: Uri?) -> Unit)? = null
    private var galleryFilesCallback: ((result: List<Uri>) -> Unit)? = null

    private fun getClipDataImages(clipData: ClipData): List<Uri> {
        // Copies each clip item's Uri in order, so three picked images give a list of three Uris.
        return mutableListOf<Uri>().also { list ->
            for (index in 0 until clipData.itemCount) {
                val selectedImageUri = clipData.getItemAt(index).uri
                list.add(selectedImageUri)
            }
        }
    }

    private fun getDataImages(intent: Intent?): List<Uri> {
        val singleFileUri = intent?.data
        return if (singleFileUri != null) {
            listOf(singleFileUri)
        } else {
            ArloLog.e(TAG, "There is no data in pick picture activity result. Intent: $intent")
            listOf()
        }
    }

    private fun getIntent(mimeTypes: Array<String>, isMultiply: Boolean): Intent {
        val ret = Intent()
        // A single MIME type uses ACTION_PICK with that type directly; two or more types, or none,
        // fall back to ACTION_GET_CONTENT with a wildcard type, the types in EXTRA_MIME_TYPES, and
        // only local content.
        if (mimeTypes.size == 1) {
            ret.action = Intent.ACTION_PICK
            ret.type = mimeTypes.first()
        } else {
            ret.action = Intent.ACTION_GET_CONTENT
            ret.type = "*/*"
            ret.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            ret.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
        // Set on both paths, so the multiple-selection flag reaches either kind of picker.
        ret.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiply)
        return ret
    }

    /**
     * Launches the gallery only if there is an app to handle the intent.
     */
    private fun launchGalleryActivity(mimeTypes: Array<String>) {
        // resolveActivity returns null when no installed app handles the intent, which sends
        // control to the log branch and skips the launch.
        getFileFromGalleryContract
            .createIntent(context, mimeTypes)
            .resolveActivity(context.packageManager)
            ?.also {
                getFileFromGalleryLauncher.launch(mimeTypes)
            } ?: run {
            ArloLog.i(TAG, "Can't pick a picture because there is no picker app (gallery).")
        }
    }

    /**
     * Launches the gallery for several items only if there is an app to handle the intent.
     */
    private fun launchGalleryActivityMultiply(mimeTypes: Array<String>) {
        getFilesFromGalleryContract
            .createIntent(context, mimeTypes)
            .resolveActivity(context.packageManager)
            ?.also {
                getFilesFromGalleryLauncher.launch(mimeTypes)
            } ?: run {
            ArloLog.i(TAG, "Can't pick a pictures because there is no picker app (gallery).")
        }
    }

    override fun getFileFromGallery(mimeTypes: Array<String>, resultCallback: (result: Uri?) -> Unit) {
        galleryFileCallback = resultCallback
        launchGalleryActivity(mimeTypes)
    }

    override fun getFilesFromGallery(mimeTypes: Array<String>, resultCallback: (result: List<Uri>) -> Unit) {
        galleryFilesCallback = resultCallback
        launchGalleryActivityMultiply(mimeTypes)
    }
}
