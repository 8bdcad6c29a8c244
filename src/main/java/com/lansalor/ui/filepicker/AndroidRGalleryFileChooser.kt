package com.lansalor.ui.filepicker

import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Picks up pictures from the PhotoPicker when it is available.
 *
 * @param activityResultCaller Is used to register a picture picking activity.
 */
class AndroidRGalleryFileChooser(activityResultCaller: ActivityResultCaller) : GalleryFileChooser {

    /**
     * Registered at construction because the Activity Result API only accepts registration before
     * the caller reaches the started state, so this class must be created early.
     */
    private val pickMedia = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        // Callback is called, and we can get picked picture using uri.
        // Callback is also called if the user closed the picture-picker without selecting items, so the uri will be null.
        galleryFileCallback?.invoke(uri)
    }

    private val pickMultipleMedia = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(),
    ) { uriList ->
        // Callback is called, and we can get picked pictures using uri.
        // Callback is called if the user closed the picture-picker without selecting items, so the list will be empty.
        galleryFilesCallback?.invoke(uriList)
    }

    /**
     * Only the latest callback is kept; a second request before the first result arrives replaces
     * it, and the earlier caller is never answered.
     */
    private var galleryFileCallback: ((result: Uri?) -> Unit)? = null
    private var galleryFilesCallback: ((result: List<Uri>) -> Unit)? = null

    override fun getFileFromGallery(mimeTypes: Array<String>, resultCallback: (result: Uri?) -> Unit) {
        galleryFileCallback = resultCallback
        // The mimeTypes argument is not used here; the picker is always limited to images.
        pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    override fun getFilesFromGallery(mimeTypes: Array<String>, resultCallback: (result: List<Uri>) -> Unit) {
        galleryFilesCallback = resultCallback
        // Same as the single pick: images only, whatever mimeTypes holds, and a cancel reaches the
        // callback as an empty list.
        pickMultipleMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
