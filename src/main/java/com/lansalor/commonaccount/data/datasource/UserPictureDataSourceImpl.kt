package com.lansalor.commonaccount.data.datasource

import com.lansalor.commonaccount.data.UserPictureDataSource
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * PUTs the picture's bytes (JPEG) to the upload URL.
 */
class UserPictureDataSourceImpl : UserPictureDataSource {

    override suspend fun uploadPicture(path: String, pictureAsStream: InputStream): Boolean =
        withContext(Dispatchers.IO) {
            // The whole picture is read into memory before the call. An IOException while reading
            // is outside the try and reaches the caller.
            val body = pictureAsStream.readBytes().toRequestBody("image/jpeg".toMediaType())
            try {
                // use closes the response. Any status outside 200–299 gives false, just like a
                // failed transfer.
                OkHttpClient().newCall(Request.Builder().url(path).put(body).build()).execute()
                    .use { it.isSuccessful }
            } catch (e: IOException) {
                ArloLog.e(TAG, "Upload of the profile picture failed", e)
                false
            }
        }
}
