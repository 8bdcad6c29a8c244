/*
 * Compresses a bitmap into an in-memory buffer and exposes the bytes as a readable stream, holding
 * the whole encoded image in memory.
 */
package com.lansalor.commonaccount.presentation.extensions.bitmap

import android.graphics.Bitmap
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

fun Bitmap.asInputStream(
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 80
): InputStream {
    val outputStream = ByteArrayOutputStream()
    // Quality runs from 0 to 100; the Boolean result of compress is not checked.
    compress(compressFormat, quality, outputStream)
    return ByteArrayInputStream(outputStream.toByteArray())
}
