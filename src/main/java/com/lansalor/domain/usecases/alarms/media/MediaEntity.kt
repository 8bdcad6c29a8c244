/*
 * Carries an upload target: a presigned URL, a numeric file name, the media type, and size and
 * duration data.
 */
package com.lansalor.domain.usecases.alarms.media

class MediaEntity(
    val presignedURL: String,
    val fileName: Long,
    val type: MediaType,
    var size: Long? = 0L,
    var duration: Long? = 0L,
    val maxDuration: Int,
)
