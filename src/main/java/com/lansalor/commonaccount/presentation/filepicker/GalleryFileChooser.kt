package com.lansalor.commonaccount.presentation.filepicker

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import com.lansalor.ui.filepicker.createGalleryFileChooser

/**
 * The gallery picker of com.lansalor.ui.filepicker (photo picker where the platform has one).
 */
class GalleryFileChooser(context: Context, activityResultCaller: ActivityResultCaller) :
    com.lansalor.ui.filepicker.GalleryFileChooser by createGalleryFileChooser(context, activityResultCaller)
