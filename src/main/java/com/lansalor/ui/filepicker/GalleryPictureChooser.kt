/*
 * Returns one of two GalleryFileChooser implementations, chosen by whether the system photo picker
 * is available when called.
 */
package com.lansalor.ui.filepicker

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Creates [GalleryFileChooser] for specified platform.
 */
fun createGalleryFileChooser(context: Context, activityResultCaller: ActivityResultCaller): GalleryFileChooser {
    // Both implementations register launchers while being built, so this must run before the
    // caller is started.
    return if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
        AndroidRGalleryFileChooser(activityResultCaller)
    } else {
        PreAndroidRGalleryFileChooser(context, activityResultCaller)
    }
}
