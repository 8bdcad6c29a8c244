/*
 * Gathers a logcat dump and the app's internal log folder into a working folder, zips it, encrypts
 * the zip with a public RSA key read from assets, zips the encrypted output again and offers that
 * final archive to other apps through a send chooser. shareLogCatFile drives the whole pipeline on
 * a background coroutine and returns at once. Only the Main-thread hop in shareLogs touches the
 * Activity after that. Fixed names under filesDir hold every intermediate file, so each run
 * deletes the previous archives before rebuilding them. The companion's static helpers let callers
 * remove leftovers outside a share run.
 */
package com.lansalor.safe.logger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getLogDir
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.logger.encryption.LogsEncryptor
import com.lansalor.safe.logger.encryption.data.LogsDataEncryptor
import com.lansalor.safe.logger.encryption.key.LogsKeyEncryptor
import com.lansalor.safe.utils.extension.moveTo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile

class LogCatUtils {

    /**
     * Unscoped IO scope owned by this instance; shareLogCatFile launches into it, so the caller's
     * lifecycle does not cancel the work.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun shareLogCatFile(context: Activity) {
        // The toast runs on the caller's thread before the launch, since the work that follows can
        // take a while.
        Toast.makeText(context, "Preparing log file, please wait...", Toast.LENGTH_SHORT).show()
        scope.launch(Dispatchers.IO) {
            val publicRsaKey = readPublicRsaKey(context)
            val logsKeyEncryptor = LogsKeyEncryptor(publicRsaKey)
            val logsDataEncryptor = LogsDataEncryptor()
            val logsEncryptor = LogsEncryptor(logsKeyEncryptor, logsDataEncryptor)
            val logDirectory = prepareLogDirectoryFolder(context)
            val sharedZipArchive = getSharedZipArchive(context)
            // zip4j adds entries to an archive that already exists, so the previous archive is
            // removed to keep old content out of it.
            if (sharedZipArchive.exists())
                sharedZipArchive.delete()
            // The plain zip is the only input to encryption.
            val logsInZip = makeZipArchive(logDirectory, sharedZipArchive)
            val encryptedLogs = logsEncryptor.encrypt(logsInZip)

            val encryptedDirectory = getEncryptedDirectory(context)
            if (!encryptedDirectory.exists())
                encryptedDirectory.mkdirs()
            // Key and data outputs are both handed to moveTo with the same folder, which is zipped
            // as one unit next.
            encryptedLogs.key.moveTo(encryptedDirectory)
            encryptedLogs.data.moveTo(encryptedDirectory)

            val encryptedZipArchive = getEncryptedZipArchive(context)
            if (encryptedZipArchive.exists())
                encryptedZipArchive.deleteRecursively()
            val encryptedLogsInZip = makeZipArchive(encryptedDirectory, encryptedZipArchive)

            // Only the final encrypted zip is kept; the clear logs, the plain zip and the loose
            // encrypted files are removed before sharing.
            logDirectory.deleteRecursively()
            sharedZipArchive.deleteRecursively()
            encryptedDirectory.deleteRecursively()
            shareLogs(context, encryptedLogsInZip)
        }

    }

    private suspend fun shareLogs(context: Activity, logs: File) {
        // FileProvider lookup and starting the chooser touch the Activity, so this part runs on
        // the main thread.
        withContext(Dispatchers.Main) {
            val logArchiveUri: Uri = FileProvider.getUriForFile(
                context,
                AUTHORITY,
                logs
            )
            val intentChooser = makeChooserIntent(logArchiveUri)
            // Passing LOG_ARCHIVE_SHARE_REQUEST_CODE lets the Activity recognise the chooser's
            // result.
            ActivityCompat.startActivityForResult(
                context,
                Intent.createChooser(
                    intentChooser,
                    "Send log via..."
                ), LOG_ARCHIVE_SHARE_REQUEST_CODE, null)
        }
    }

    private suspend fun readPublicRsaKey(context: Context) = withContext(Dispatchers.IO) {
        // The whole asset is read as text and handed unchanged to LogsKeyEncryptor.
        context.assets.open(PUBLIC_RSA_KEY).bufferedReader().readText()
    }

    private fun prepareLogDirectoryFolder(context: Context): File {
        val logSubDirectory = File(context.filesDir.absolutePath, LOG_SUBDIR_NAME)
        // The mkdir result is ignored; if the folder already exists, its old contents stay and are
        // zipped as well.
        logSubDirectory.mkdir()

        // Each step has its own try, so a failed logcat dump does not stop the internal logs from
        // being copied, and the folder is returned even when both fail.
        try {
            // Runtime.exec(String) splits the command on whitespace, so "logcat_1.3.0 (11).txt"
            // becomes "logcat_1.3.0-(11).txt" to stay one argument.
            prepareLogCatFile(logSubDirectory, SYSTEM_LOG_FILE_NAME.replace(" ", "-"))
        } catch (t: Throwable) {
            ArloLog.e(getTAG(this), t.message, t)
        }
        try {
            prepareInternalLogsDirectory(context, logSubDirectory)
        } catch (t: Throwable) {
            ArloLog.e(getTAG(this), t.message, t)
        }

        return logSubDirectory
    }

    private fun makeZipArchive(inDirectory: File, outDirectory: File): File {
        // The returned File is the archive path that was passed in; addFolder puts the source
        // folder in as a top-level entry.
        val zipFile = ZipFile(outDirectory)
        zipFile.addFolder(inDirectory)
        zipFile.close()
        return outDirectory
    }

    private fun makeChooserIntent(logArchiveUri: Uri): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/zip"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Logcat file From Android Device")
        intent.putExtra(Intent.EXTRA_TEXT, getMessageBody())
        intent.putExtra(Intent.EXTRA_STREAM, logArchiveUri)
        return intent
    }

    private fun getMessageBody(): String {
        return getDeviceAndBuildInfo() + "\n\nZipped Logcat file Attached"
    }

    private fun prepareInternalLogsDirectory(context: Context, logSubDirectory: File) {
        val internalLogsDir = getLogDir(context)
        // The copy lands in a subfolder that has the same name as the source log folder.
        internalLogsDir.copyRecursively(File(logSubDirectory, internalLogsDir.name))
    }

    private fun prepareLogCatFile(logSubDirectory: File, fileName: String) {
        val systemOutputFile = File(logSubDirectory, fileName)
        // The device header is written first, and then logcat's -d option dumps the current buffer
        // into the same path and exits; waitFor blocks until it finishes.
        systemOutputFile.writeText(getDeviceAndBuildInfo())

        val clearLogCat = "logcat -d -f ${systemOutputFile.absolutePath}"
        Runtime.getRuntime().exec(clearLogCat).waitFor()
    }

    private fun getDeviceAndBuildInfo(): String {
        return """
                Manufacturer: ${Build.MANUFACTURER}
                Model: ${Build.MODEL}
                OS Version: Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})

                App Version Code: 130700
                App Version Name: 1.3.0 (11)
                Build Type: release
                -------------------------------------
            """.trimIndent()
    }

    companion object {
        @JvmStatic
        fun deleteZipArchive(context: Context) {
            // Only the plain zip is targeted; the encrypted archive stays in place.
            val sharedZipArchive = getSharedZipArchive(context)
            // call the deletion in BG thread
            Thread {
                sharedZipArchive.delete()
            }.start()
        }

        private fun getSharedZipArchive(context: Context) =
            File(context.filesDir, ZIPPED_LOG_FILE_NAME)

        private fun getEncryptedDirectory(context: Context): File {
            return File(context.filesDir.absolutePath + "/" + ENCRYPTED_DATA_FOLDER_NAME + "/")
        }

        private fun getEncryptedZipArchive(context: Context) =
            File(context.filesDir, ENCRYPTED_ZIPPED_LOG_FILE_NAME)

        fun deleteAllLogFiles(cacheDir: File) {
            // The name to keep is the current time formatted to the second, so a file survives
            // only if its name matches that string exactly, with no extension.
            val exceptedFileName = createLogNameFile()

            Thread {
                cacheDir.list()
                    .asSequence()
                    .filter { it != exceptedFileName }
                    .map { File(cacheDir, it) }
                    .forEach {
                        it.delete()
                    }
            }.start()
        }

        private fun createLogNameFile(): String {
            val currentDate = Calendar.getInstance().time
            return SimpleDateFormat(FILE_NAME_FORMAT_PATTERN, Locale.US).format(currentDate)
        }

        private const val LOG_SUBDIR_NAME = "ArloLogs"

        private const val SYSTEM_LOG_FILE_NAME = "logcat_1.3.0 (11).txt"
        private const val ZIPPED_LOG_FILE_NAME = "ArloLogs.zip"
        private const val ENCRYPTED_DATA_FOLDER_NAME = "ArloLogsEncrypted"
        private const val ENCRYPTED_ZIPPED_LOG_FILE_NAME = "${ENCRYPTED_DATA_FOLDER_NAME}.zip"

        const val LOG_ARCHIVE_SHARE_REQUEST_CODE = 778
        private const val AUTHORITY = "com.lansalor.safe.provider"
        private const val FILE_NAME_FORMAT_PATTERN = "dd.MM.yyyy-HHmmss"
        private const val PUBLIC_RSA_KEY = "public_rsa_key.txt"
    }
}
