package com.lansalor.ui.filepicker

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.lansalor.logger.ArloLog

/**
 * Picks up a file of any type through the system's content picker and returns its uri.
 * 'resultCallback' is called with null if user canceled the selection or no app can pick a file.
 */
class FileChooser(
    /**
     * The context is used to resolve the pick-file intent.
     */
    private val context: Context,
    /**
     * Is used to register a file picking activity.
     */
    activityResultCaller: ActivityResultCaller,
) {

    private val getContentContract = ActivityResultContracts.GetContent()

    private val getContentLauncher =
        activityResultCaller.registerForActivityResult(getContentContract) { uri ->
            fileCallback?.invoke(uri)
        }
    private var fileCallback: ((result: Uri?) -> Unit)? = null

    /**
     * Picks up a file and calls 'resultCallback' with its uri, or with null if nothing was picked.
     */
    fun getFileFromChooser(resultCallback: (result: Uri?) -> Unit) {
        val intent = getContentContract.createIntent(context, ANY_MIME_TYPE)
        if (intent.resolveActivity(context.packageManager) == null) {
            ArloLog.i(TAG, "Unable to pick a file because there is no app to pick it with.")
            resultCallback(null)
            return
        }
        fileCallback = resultCallback
        getContentLauncher.launch(ANY_MIME_TYPE)
    }

    private companion object {
        const val TAG = "FileChooser"
        const val ANY_MIME_TYPE = "*/*"
    }
}
