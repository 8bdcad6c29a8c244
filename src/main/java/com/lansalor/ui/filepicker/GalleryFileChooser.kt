package com.lansalor.ui.filepicker

import android.net.Uri

/**
 * Picks up pictures and videos from Gallery/PhotoPicker.
 */
interface GalleryFileChooser {

    /**
     * Picks up a picture or a video from Gallery or PhotoPicker and calls 'resultCallback' with picked item.
     * According to [resultCallback] documentation, null means that user didn't choose any items.
     *
     * @param mimeTypes MIME types that specify what kind of files to show in the Storage Access Framework.
     * @param resultCallback result can be null if user canceled selection or any error happened.
     */
    fun getFileFromGallery(mimeTypes: Array<String>, resultCallback: (result: Uri?) -> Unit)

    /**
     * Picks up several pictures or videos from Gallery or PhotoPicker and calls 'resultCallback' with picked items.
     * According to [resultCallback] documentation, empty collection means that user didn't choose any items.
     *
     * @param mimeTypes MIME types that specify what kind of files to show in the Storage Access Framework.
     * @param resultCallback result can be empty collection if user canceled selection or any error happened.
     */
    fun getFilesFromGallery(mimeTypes: Array<String>, resultCallback: (result: List<Uri>) -> Unit)
}
