/*
 * Stores, reads and relocates SDK files under one fixed subdirectory of internal storage. Writes
 * take raw bytes, reads parse the whole file into a JSONObject, and migration copies a file from
 * the files directory root into the subdirectory and then deletes the original. Reading reports
 * every failure as null rather than throwing, so callers only need a null check.
 */
package com.gallevo.sdk.internal

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.charset.StandardCharsets

internal object SdkFileUtil {
  @JvmStatic
  @Throws(IOException::class)
  fun writeFile(context: Context, fileName: String, content: ByteArray) {
    // SDK files live in the com.gallevo.sdk subdirectory of internal storage, which is created on
    // first write.
    val directory = File(context.filesDir, "com.gallevo.sdk")

    if (!directory.exists()) {
      directory.mkdirs()
    }

    val file = File(directory, fileName)

    // writeBytes replaces any existing file of that name rather than appending to it.
    file.writeBytes(content)
  }

  @JvmStatic
  fun readJsonFile(context: Context, fileName: String): JSONObject? {
    val directory = File(context.filesDir, "com.gallevo.sdk")
    val file = File(directory, fileName)

    // A missing file returns null without logging; other I/O errors are logged first.
    val string = try {
      file.inputStream().use {
        it.readText()
      }
    } catch (e: FileNotFoundException) {
      return null
    } catch (e: IOException) {
      GallevoLogger.debugTagged("SdkMetricUtil", "readFromFile", "Exception" +
          " occurred when reading the file: ${e.message}")
      return null
    }

    return try {
      JSONObject(string)
    } catch (e: JSONException) {
      GallevoLogger.debugTagged("SdkMetricUtil", "readFromFile",
          "Couldn't create JSON object: ${e.message}")
      null
    }
  }

  // Moves a file from the app's files directory into the SDK directory.
  @JvmStatic
  fun migrateLegacyFile(context: Context, fileName: String) {
    val currentFile = context.getFileStreamPath(fileName)
    // Returning when no legacy file exists makes repeat calls harmless once the file has moved.
    if (currentFile == null || !currentFile.exists()) {
      return
    }

    val newDirectory = File(context.filesDir, "com.gallevo.sdk")

    if (!newDirectory.exists()) {
      newDirectory.mkdirs()
    }

    val newFile = File(newDirectory, fileName)

    try {
      currentFile.inputStream().use {
        val string = it.readText()
        // The copy is written before the original is deleted, so the content is never only in
        // memory.
        newFile.writeBytes(string.toByteArray(StandardCharsets.UTF_8))
        if (!currentFile.delete()) {
          RuntimeException("Unable to delete current file")
        }
      }
    } catch (e: IOException) {
      RuntimeException("Cannot read current file")
    }
  }
}
