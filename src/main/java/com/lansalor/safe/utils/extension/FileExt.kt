package com.lansalor.safe.utils.extension

import com.lansalor.logger.ArloLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

/**
 * Copies the file into destinationDir under the same name through file channels, then deletes the
 * original. Errors are only logged, and the destination path is returned either way. The finally
 * block closes whichever channels were opened.
 */
fun File.moveTo(destinationDir: File): String {
    val destinationFile =
        File(destinationDir, this.name)

    var source: FileChannel? = null
    var destination: FileChannel? = null
    try {
        destination = FileOutputStream(destinationFile).channel
        source = FileInputStream(this).channel
        source.transferTo(0, source.size(), destination)
        source.close()
        delete()
    } catch (ex: Exception) {
        ArloLog.e("FileExtensions", "moveTo: ", ex)
    } finally {
        source?.close()
        destination?.close()
    }
    return destinationFile.path
}
