/*
 * Small file helpers: byte and text reads that close their stream, writes that flush before
 * closing, a recursive size sum and deletion by name prefix. Each stream or writer is closed
 * through use, even when reading or the callback throws.
 */
@file:JvmName("FileUtils")

package com.gallevo.sdk.internal

import android.content.Context
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Writer

// Binary I/O
internal fun InputStream.readBytesAndClose(): ByteArray {
    return use {
        it.readBytes()
    }
}

@Throws(IOException::class)
internal fun File.writeBytes(content: ByteArray) {
    // The false flag truncates an existing file instead of appending to it.
    FileOutputStream(this, false).use {
        it.write(content)
        it.flush()
    }
}

// Character I/O
@Throws(IOException::class)
internal fun InputStream.readText(): String {
    return use {
        it.reader().readText()
    }
}

@Throws(IOException::class)
internal fun Writer.writeWith(writerCallback: WriterCallback) {
    // Closing the BufferedWriter through use also closes the Writer it wraps.
    BufferedWriter(this).use { writer: BufferedWriter ->
        writerCallback.writeTo(writer)
        writer.flush()
    }
}

// Sums sizes recursively; saturates at Long.MAX_VALUE on overflow.
internal fun directorySize(file: File): Long {
    if (!file.exists()) {
        // A missing path is an error rather than a size of zero.
        throw IllegalArgumentException("$file does not exist")
    }
    var size: Long = 0
    if (file.isDirectory) {
        // listFiles returns null when the directory cannot be read; such a directory then adds
        // zero.
        val children = file.listFiles()
        if (children != null) {
            for (child in children) {
                size += directorySize(child)
                // A negative sum means the Long addition wrapped, for example Long.MAX_VALUE plus
                // 1, so the result is pinned at Long.MAX_VALUE and the loop stops.
                if (size < 0) {
                    size = Long.MAX_VALUE
                    break
                }
            }
        }
    } else {
        size = file.length()
    }
    return size
}

internal fun Context.getSdkDirectory(): File {
    return File(filesDir, "com.gallevo.sdk")
}

internal fun File.deleteFilesWithPrefix(filePrefix: String?) {
    // A null or empty prefix returns early; an empty prefix would otherwise match every file name.
    if (filePrefix.isNullOrEmpty()) {
        return
    }
    if (isDirectory) {
        val files = listFiles()
        if (files != null) {
            for (file in files) {
                // Only regular files directly inside the directory are checked; subdirectories are
                // not entered, and failed deletions are only logged.
                if (file.isFile) {
                    val fileName = file.name
                    if (fileName.startsWith(filePrefix)) {
                        val isSuccess = file.delete()
                        if (!isSuccess) {
                            GallevoLogger.debugTagged(
                                "FileIOUtil", "deleteFileWithPrefix",
                                "Deletion failed for file: " + file.name
                            )
                        }
                    }
                }
            }
        }
    }
}
