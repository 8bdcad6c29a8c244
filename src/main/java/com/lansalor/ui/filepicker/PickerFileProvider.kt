package com.lansalor.ui.filepicker

import android.content.Context
import androidx.core.content.FileProvider

/**
 * [FileProvider] of the file picker.
 * [getName] returns its authority.
 */
class PickerFileProvider : FileProvider() {

    companion object {
        /**
         * Must equal the authority in the manifest entry for this provider, e.g. "com.example.app"
         * gives "com.example.app.filepicker.file_provider".
         */
        fun getName(context: Context): String {
            return context.packageName + ".filepicker.file_provider"
        }
    }
}
