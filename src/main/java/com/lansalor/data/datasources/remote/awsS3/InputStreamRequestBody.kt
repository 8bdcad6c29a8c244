/*
 * Streams the bytes behind a content Uri into an OkHttp request body, opening the stream only when
 * the body is written and taking the length from the provider's SIZE column.
 */
package com.lansalor.data.datasources.remote.awsS3

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import kotlin.io.use

class InputStreamRequestBody(
    private val contentResolver: ContentResolver,
    private val uri: Uri
) : RequestBody() {
    override fun contentType(): MediaType? = null

    override fun writeTo(sink: BufferedSink) {
        // Each write reopens the stream, so a retried request re-reads the Uri, and a null stream
        // writes nothing.
        contentResolver.openInputStream(uri)?.source()?.use { sink.writeAll(it) }
    }

    override fun contentLength(): Long {
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            cursor.moveToFirst()
            return cursor.getLong(columnIndex)
        }
        // Reached only when the query returns null, so the base default of -1 marks the length as
        // unknown.
        return super.contentLength()
    }
}
