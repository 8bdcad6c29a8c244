/*
 * Gathers the SDK's on-device data and uploads each file through HttpClient to a per-driver
 * "/v1/upload_file" path. The data is the shared preference files and databases whose names carry
 * an SDK prefix, plus every entry of the SDK files directory, each zipped into its own archive.
 * startUpload first calls GallevoServiceManager with argument 1. It then runs the three upload
 * methods concurrently on an IO scope and folds their Boolean results into one. When the job
 * completes, onUploadFinished posts a success or error result to the optional callback on the main
 * thread and calls the service manager again with argument 2.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.os.Handler
import com.gallevo.sdk.GallevoConfiguration
import com.gallevo.sdk.GallevoErrorCode
import com.gallevo.sdk.GallevoNotificationContainer
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.GallevoOperationResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class FileUploader(
    context: Context,
    private val configuration: GallevoConfiguration,
    private val notificationContainer: GallevoNotificationContainer,
    private val callback: GallevoOperationCallback?
) {

    private val handler: Handler = SdkUtils.createMainHandler()
    private val appContext = context.applicationContext
    /**
     * Each FileUploader owns its own scope, so its uploads run independently of any other
     * instance.
     */
    private val scope = UploadScope(UploadExceptionHandler())

    fun startUpload() {
        // Set by the upload coroutine, read once it has completed
        var allOk = false
        GallevoServiceManager.startFileUploaderService(appContext, 1, notificationContainer)
        scope.launch {
            if (!NetworkUtil.isNetworkConnected(appContext)) {
                allOk = false
            } else {
                // The three uploads start at once as children of the launched job, so the job, and
                // with it invokeOnCompletion, finishes only after all three have returned, even
                // when a later result is never awaited.
                val uploadSharedPrefsOp = async { uploadSharedPreferences(appContext, configuration) }
                val uploadLogFilesOp = async { uploadLogAsZip(appContext, configuration) }
                val uploadCentralDatastoreOp = async { uploadCentralDatastore(appContext, configuration) }

                // Results are awaited in order and the first false decides; for example, prefs
                // true and logs false gives false without reading the database result.
                allOk = when (uploadSharedPrefsOp.await()) {
                    false -> false
                    else -> when (uploadLogFilesOp.await()) {
                        false -> false
                        else -> uploadCentralDatastoreOp.await()
                    }
                }
            }
        }.invokeOnCompletion {
            // This runs on whatever thread completes the job, which is why onUploadFinished hands
            // the callback to the main handler.
            onUploadFinished(allOk)
        }
    }

    fun onUploadFinished(success: Boolean) {
        callback?.let {
            // Any false result, whatever its cause, maps to the same error code and
            // network-related message.
            val result = when {
                success -> GallevoOperationResult.createSuccess()
                else -> GallevoOperationResult.createError(GallevoErrorCode.GALLEVO_DEBUG_UPLOAD_ERROR,
                    "Cannot upload GallevoData on device as network connectivity" +
                            " is unavailable or is flaky." +
                            " Gallevo  requires network connectivity." +
                            " Try again after connecting the device to a reliable network."
                )
            }
            handler.post {
                it.onCompletion(result)
            }
        }
        // Runs whether or not a callback was supplied.
        GallevoServiceManager.startFileUploaderService(appContext, 2, notificationContainer)
    }

    /**
     * Upload sharedPreferences of the app
     * /data/data/<Package>/shared_prefs/
     */
    fun uploadSharedPreferences(context: Context?, configuration: GallevoConfiguration?): Boolean {
        var success = true
        // Null inputs count as failure; the encoded driverId is only used to build the URL path,
        // while HttpClient receives the raw value.
        if (context == null || configuration == null) return false
        val driverId = URLEncoder.encode(configuration.driverId, charsetName) ?: return false
        val sdkKey = configuration.sdkKey ?: return false

        GallevoLogger.debugTagged(TAG, "uploadSharedPreferences", "Uploading sharedPreferences File")

        // The parent of filesDir is the app's data directory, where shared_prefs sits beside
        // files.
        val absolutePath = context.filesDir.parent
        if (absolutePath == null) {
            GallevoLogger.debugTagged(TAG, "uploadSharedPreferences", "Path of the parent directory of shared_prefs is null, returning true")
            // Having nothing to read counts as success, so an absent directory does not fail the
            // whole upload.
            return true
        }

        val sharedPreferencesDir = File(absolutePath + "/shared_prefs")
        if (sharedPreferencesDir.isDirectory) {
            val files = sharedPreferencesDir.listFiles() ?: return true

            for (sharedPreferencesFile in files) {
                if (sharedPreferencesFile.name.startsWith("com.gallevo.sdk._prefs")) {
                    val url = String.format(Locale.US, "/v1/upload_file/%s/%s", driverId, sharedPreferencesFile.name)

                    // Because of the short-circuiting &&, once one upload returns false no later
                    // matching file is uploaded.
                    success = success && HttpClient.uploadFile(context, sharedPreferencesFile, url, sdkKey,
                        configuration.driverId, configuration.region)
                }
            }
        }

        if (success) {
            GallevoLogger.debugTagged(TAG, "uploadSharedPreferences", "Uploaded sharedPreferences File successfully")
        }

        return success
    }

    /**
     * Zip and upload each entry of the SDK specific directory.
     * /data/data/<Packagename>/files/com.gallevo.sdk/
     */
    fun uploadLogAsZip(context: Context?, configuration: GallevoConfiguration?): Boolean {
        var success = true
        if (context == null || configuration == null) return false
        val driverId = URLEncoder.encode(configuration.driverId, charsetName) ?: return false
        val sdkKey = configuration.sdkKey ?: return false

        GallevoLogger.debugTagged(TAG, "uploadLogAsZip", "Uploading Logs File")

        // Flushing first makes the log files on disk current before they are zipped.
        SdkLogger.flushAllLogs()

        val filesDir = context.filesDir
        val sdkPath = File(filesDir, "com.gallevo.sdk")

        // The listing is taken before any zip is written, so the archives created below are not
        // themselves picked up in this pass.
        val files = sdkPath.listFiles() ?: return true

        for (file in files) {
            val output: OutputStream
            val zipFileName = file.name + ".zip"
            try {
                val inputPath = sdkPath.path
                val toZip = file.name

                // Each archive is named after its entry plus ".zip" and written into the same SDK
                // directory, e.g. "events" becomes "events.zip".
                val zipFile = File(inputPath, zipFileName)
                output = FileOutputStream(zipFile)

                val zipOutputStream = ZipOutputStream(output)
                addToZip(inputPath, toZip, zipOutputStream)

                zipOutputStream.flush()
                // Closing the ZipOutputStream finishes the archive and also closes the underlying
                // FileOutputStream.
                zipOutputStream.close()

                val url = String.format(Locale.US, "/v1/upload_file/%s/%s", driverId, zipFileName)
                val zipFilePath = File(sdkPath.path, zipFileName)

                // After a failure, archives are still built and deleted, but the upload call is
                // skipped.
                success = success && HttpClient.uploadFile(context, zipFilePath, url, sdkKey,
                    configuration.driverId, configuration.region)
                // The temporary archive is removed whether or not the upload succeeded.
                zipFilePath.delete()
            } catch (e: Exception) {
                GallevoLogger.debugTagged(TAG, "uploadLogAsZip", "Error uploading log files: " + e.message)
                // An exception marks the overall result as failed, but the loop still continues
                // with the next entry.
                success = false
            }

        }

        if (success) {
            GallevoLogger.debugTagged(TAG, "uploadLogAsZip", "Uploaded Log Files successfully")
        }

        return success
    }

    /**
     * Upload the central datastore sqlite db from
     * /data/data/<package>/databases/
     */
    fun uploadCentralDatastore(context: Context?, configuration: GallevoConfiguration?): Boolean {
        var success = true
        if (context == null || configuration == null) return false
        val driverId = URLEncoder.encode(configuration.driverId, charsetName) ?: return false
        val sdkKey = configuration.sdkKey ?: return false

        GallevoLogger.debugTagged(TAG, "uploadCentralDatastore", "Uploading CentralDatastore File")

        // Only databases registered with this context are considered, filtered by the SDK name
        // prefix.
        val databaseList = context.databaseList()
        for (databaseName in databaseList) {
            if (databaseName.startsWith("com.gallevo.sdk.db.")) {
                val databasePath = context.getDatabasePath(databaseName)
                val url = String.format(Locale.US, "/v1/upload_file/%s/%s", driverId, databaseName)

                // The same short-circuit applies here: after the first failure, the remaining
                // databases are skipped.
                success = success && HttpClient.uploadFile(context, databasePath, url, sdkKey,
                    configuration.driverId, configuration.region)
            }
        }

        if (success) {
            GallevoLogger.debugTagged(TAG, "uploadCentralDatastore", "Uploaded CentralDatastore File successfully")
        }

        return success
    }

    @Throws(IOException::class)
    private fun addToZip(inputPath: String, fileName: String, outputStream: ZipOutputStream) {
        val inputFile = File(inputPath, fileName)

        if (inputFile.isDirectory) {
            // A null listing stops this branch with a log; an empty directory yields an empty
            // array and adds no entry.
            val toZip = inputFile.list() ?: run {
                GallevoLogger.debugTagged(TAG, "addDirectoryToZip", "${inputFile.name} is empty, returning.");
                return
            }

            for (subFileName in toZip) {
                addToZip(inputPath + File.separator + fileName, subFileName, outputStream)
            }

        } else {
            val buffer = ByteArray(1024)
            var len: Int
            val `in` = FileInputStream(inputFile)
            try {
                // The entry name is the full parent path plus the file name, so archives keep the
                // on-device directory layout.
                outputStream.putNextEntry(ZipEntry(inputPath + File.separator + inputFile.name))

                len = `in`.read(buffer)
                // read returns -1 at end of file, which ends the loop; the data is copied in
                // 1024-byte chunks.
                while (len > 0) {
                    outputStream.write(buffer, 0, len)
                    len = `in`.read(buffer)
                }
            } finally {
                `in`.close()
            }
        }
    }

    class UploadScope(handler: CoroutineExceptionHandler) : CoroutineScope {
        /**
         * SupervisorJob keeps one failed launch from cancelling the scope, Dispatchers.IO suits
         * the file and network work, and the handler receives uncaught failures of launched jobs.
         */
        override val coroutineContext = SupervisorJob() + Dispatchers.IO + handler
    }

    class UploadExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * Only the exception message is logged; the failure then shows up as allOk being false.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            GallevoLogger.debugTagged("FileUploaderTask\$special\$\$inlined\$CoroutineExceptionHandler\$1", "handleException", "Error in FileUploaderTask: " + exception.message)
        }
    }

    companion object {
        private const val TAG = "FileUploaderTask"
        /**
         * UTF-8 is the charset used to URL-encode the driverId.
         */
        private val charsetName: String = StandardCharsets.UTF_8.name()
    }
}
