/*
 * FileProvider subclass; its authority is the app package name plus a fixed filepicker suffix.
 */
package com.lansalor.commonaccount.presentation.filepicker

import android.content.Context
import androidx.core.content.FileProvider

class PickerFileProvider : FileProvider() {

    companion object {
        fun getName(context: Context) = "${context.packageName}.filepicker.file_provider"
    }

}
